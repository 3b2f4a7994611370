// Stand-in for OnekeyShare's platform list page: the platform picked gets its ShareParams from the app.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the platforms; the one picked gets its ShareParams filled through the app's callback, and the
 * page then shows what would be shared.
 */
public class OnekeyShareActivity extends Activity {
    static ShareContentCustomizeCallback sCallback;

    private static final String[] PLATFORMS = {
            SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, WechatFavorite.NAME, Email.NAME, ShortMessage.NAME
    };

    private ShareContentCustomizeCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = sCallback;
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PLATFORMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(PLATFORMS[position]);
            }
        });
        setContentView(list);
    }

    private void share(String name) {
        Platform platform = ShareSDK.getPlatform(this, name);
        Platform.ShareParams params = new Platform.ShareParams();
        if (mCallback != null) {
            mCallback.onShare(platform, params);
        }
        StringBuilder text = new StringBuilder(name);
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params.toMap()).entrySet()) {
            text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
        }
        TextView shown = new TextView(this);
        shown.setBackgroundColor(Color.WHITE);
        shown.setTextColor(Color.BLACK);
        shown.setPadding(24, 24, 24, 24);
        shown.setText(text);
        setContentView(shown);
    }
}
