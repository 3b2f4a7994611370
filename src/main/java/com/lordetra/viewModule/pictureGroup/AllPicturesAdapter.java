/*
 * Cells are reused: each one is inflated and scaled once, then given the path of its row as the
 * image's tag. Thumbnails come from NativeImageLoader. A cached one is set at once, and any other
 * arrives later on the main thread, where the grid is searched for the image tagged with that
 * path. A tap reads the tag back and passes it as "path" to PAGE_PICTURE_SELECT.
 */
package com.lordetra.viewModule.pictureGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.NativeImageLoader;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the device's pictures as thumbnails; a tap opens the crop page with that picture.
 */
public class AllPicturesAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Thumbnails are decoded at about the cell's design size.
	 */
	private static final int THUMB_SIZE = 260;

	private Context mContext;
	private List<String> mPathList;
	/**
	 * Kept only so that a late thumbnail can find, by tag, the cell now showing its path.
	 */
	private GridView mGridView;

	public AllPicturesAdapter(Context context, List<String> pathList, GridView gridView) {
		mContext = context;
		mPathList = pathList;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return mPathList != null ? mPathList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		if (cellView == null) {
			cellView = LayoutInflater.from(mContext).inflate(R.layout.view_all_picture_grid_item, parent, false);
			// Scaling and the click listener are set once per new cell, since a recycled cell
			// keeps both.
			ScreenAdapterHelper.getInstance(mContext).deepRelayout(cellView);
			cellView.setOnClickListener(this);
		}
		ImageView imageView = (ImageView) cellView.findViewById(R.id.view_all_picture_grid_item_img_picture);

		// The image carries the path, for the tap and so that a thumbnail arriving later finds the
		// cell still showing that path, if any.
		String path = mPathList.get(position);
		imageView.setTag(path);
		// Clears a recycled cell's previous picture while the new thumbnail loads.
		imageView.setImageBitmap(null);

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, new Point(THUMB_SIZE, THUMB_SIZE),
				new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// Null when no cell shows this path any more, as after scrolling. The
						// bitmap then stays only in the loader's cache, for the next getView.
						ImageView shownImageView = (ImageView) mGridView.findViewWithTag(path);
						if (bitmap != null && shownImageView != null) {
							shownImageView.setImageBitmap(bitmap);
						}
					}
				});
		// Non-null only on a cache hit. A miss returns null, and the thumbnail comes through the
		// callback instead.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return cellView;
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The tag holds the path that getView set for this cell's current row.
		data.put("path", (String) v.findViewById(R.id.view_all_picture_grid_item_img_picture).getTag());
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PICTURE_SELECT, data);
	}
}
