/*
 * Builds the Weibo account page, which has two on/off options, a nickname line and an unbind
 * button. createView inflates the layout, caches the views and wires them to a shared
 * WeiboClickListener and a WeiboBackListener, so it must run before setCurrentPage.
 * setCurrentPage(0) copies the stored option values and profile nickname into the page, and type 9
 * sets the localized text. Clicks change only the public sixinOn and newspaperOn flags, which the
 * back listener compares with the stored values to decide what to broadcast.
 */
package com.gexin.im.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.IndicatorView;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;

import java.text.MessageFormat;

public class WeiboPage implements IndicatorView {
    public RelativeLayout page;
    TextView title;
    TextView nickname;
    TextView sixinButton;
    ImageView sixinImage;
    TextView newspaperButton;
    ImageView newspaperImage;
    Button unbindButton;
    /**
     * These hold unsaved local state; they start as the stored values when the page is set to type
     * 0.
     */
    public boolean sixinOn;
    public boolean newspaperOn;
    /**
     * Assigned by WeiboClickListener each time unbind is pressed, and dismissed by the unbind
     * confirm and cancel listeners.
     */
    Dialog confirmDialog;
    /**
     * Shared by both option rows and the unbind button; it tells them apart by view id.
     */
    View.OnClickListener clickListener = new WeiboClickListener(this);

    GexinMainActivity activity;

    public WeiboPage(GexinMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getIndicatorView() {
        return page;
    }

    public View createView(Context context) {
        page = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.my_weibo_page, null);

        title = (TextView) page.findViewById(R.id.my_weibo_title);

        nickname = (TextView) page.findViewById(R.id.weibo_nickname);

        ImageButton backButton = (ImageButton) page.findViewById(R.id.backButton);
        backButton.setOnClickListener(new WeiboBackListener(this));

        RelativeLayout rl;

        rl = (RelativeLayout) page.findViewById(R.id.weibo_shixin_layout);
        rl.setOnClickListener(clickListener);

        sixinButton = (TextView) page.findViewById(R.id.weibo_shixin_button);
        sixinImage = (ImageView) page.findViewById(R.id.weibo_shixin_image);

        rl = (RelativeLayout) page.findViewById(R.id.weibo_newspaper_layout);
        rl.setOnClickListener(clickListener);

        newspaperButton = (TextView) page.findViewById(R.id.weibo_newspaper_button);
        newspaperImage = (ImageView) page.findViewById(R.id.weibo_newspaper_image);

        unbindButton = (Button) page.findViewById(R.id.un_bind_button);
        unbindButton.setOnClickListener(clickListener);
        return page;
    }

    @Override
    public void show() {

    }

    @Override
    public void setCurrentPage(int type) {
        switch (type) {
            case 0:
                // Reloading overwrites any toggles made but not yet sent, and refreshes both icons
                // to match.
                sixinOn = BasicDataManager.getInstance().isSixinOn();
                newspaperOn = BasicDataManager.getInstance().isNewspaperOn();
                sixinImage.setImageResource(sixinOn ? R.drawable.autostart_y : R.drawable.autostart_n);
                newspaperImage.setImageResource(newspaperOn ? R.drawable.autostart_y : R.drawable.autostart_n);
                String nick = UserProfileStore.getInstance().getProfile().weibo;
                // A missing or empty Weibo name in the profile hides the nickname line.
                if (null == nick || nick.equals("")) {
                    nickname.setVisibility(View.GONE);
                } else {
                    nickname.setText(MessageFormat.format(ResourceHolder.resources.getString(R.string.weibo_current_account), nick));
                    nickname.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                title.setText(ResourceHolder.resources.getString(R.string.my_weibo));
                sixinButton.setText(ResourceHolder.resources.getString(R.string.weibo_sixin));
                newspaperButton.setText(ResourceHolder.resources.getString(R.string.weibo_bao));
                unbindButton.setText(ResourceHolder.resources.getString(R.string.un_bind_weibo));
                break;
        }
    }

    @Override
    public void hide() {

    }
}
