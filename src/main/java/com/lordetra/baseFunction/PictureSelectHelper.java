/*
 * Keeps a fixed number of picture-path slots and the index of the slot being filled, shared
 * through one lazily created instance. The caller runs initPictureList first, then
 * setCurrentIndex, then setPath; getPath reads any slot. An index out of range makes setPath do
 * nothing and getPath return an empty string. After clear the list is null, so both stay inert
 * until initPictureList runs again.
 */
package com.lordetra.baseFunction;

import java.util.ArrayList;

public class PictureSelectHelper {
	private static PictureSelectHelper mInstance = null;

	private int mCurrentIndex = 0;
	private ArrayList<String> mSelectedPictureList = new ArrayList<String>();

	private PictureSelectHelper() {

	}

	public static PictureSelectHelper getInstance() {
		if (mInstance == null) {
			mInstance = new PictureSelectHelper();
		}
		return mInstance;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public String getPath(int index) {
		String temp = "";
		if (mSelectedPictureList != null && index >= 0
				&& index < mSelectedPictureList.size()) {
			temp = mSelectedPictureList.get(index);
		}
		return temp;
	}

	public void setPath(String path) {
		// mCurrentIndex is -1 until an index has been chosen
		if (mSelectedPictureList != null && mCurrentIndex >= 0
				&& mCurrentIndex < mSelectedPictureList.size()) {
			mSelectedPictureList.set(mCurrentIndex, path);
		}
	}

	public void initPictureList(int count) {
		// Resetting to -1 means setPath ignores calls until setCurrentIndex picks a slot. Every
		// new slot starts as an empty string, not null.
		mCurrentIndex = -1;
		if (mSelectedPictureList != null) {
			mSelectedPictureList = null;
		}
		mSelectedPictureList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String item = "";
			mSelectedPictureList.add(item);
		}

	}

	public void clear() {
		mCurrentIndex = -1;
		if (mSelectedPictureList != null) {
			mSelectedPictureList.clear();
			mSelectedPictureList = null;
		}
	}
}
