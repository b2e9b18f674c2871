/*
 * Shows a recommended item's web page. onCreate takes the Message passed under "forward_msg",
 * reads its detail's content URL and hands it to showweb, which loads it into the PBWebView that
 * instanceWebView supplies. The header is also set up here: back closes the screen, the title is
 * fixed, and the right side keeps only a "more" icon button.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.entity.Message;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.widget.webview.PBWebView;
import com.renlavik.eduxin.liaoning.R;

public class RecommendDetail extends BaseWebActivity {
    private WebView webview;
    private String url = "";
    private Message forward_msg;
    private Message.Detail mdetail;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without extras, url stays empty and showweb is never called, so no page loads and the
        // back button keeps its layout visibility.
        if (getIntent().getExtras() != null) {
            forward_msg = (Message) getIntent().getExtras().getSerializable("forward_msg");
            mdetail = forward_msg.getDetail();
            url = mdetail.getContent_url();

            showweb();
        }
        ((Button) findViewById(R.id.btn_right2)).setText("");
        ((Button) findViewById(R.id.btn_right2)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_right2)).setBackgroundResource(R.drawable.ico_more);

        // Only btn_right2, blanked and given the more icon above, remains on the right; btn_right
        // is hidden.
        findViewById(R.id.btn_right).setVisibility(View.GONE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected int setViewLayout() {
        return R.layout.act_recomand_detail;
    }

    @Override
    protected PBWebView instanceWebView() {
        // The id must exist in the act_recomand_detail layout returned by setViewLayout, or the
        // cast result is null.
        return ((PBWebView) findViewById(R.id.webview_layout));
    }

    private void showweb() {
        ImageButton back = (ImageButton) findViewById(R.id.image_btn_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("推荐内容");
        ImageButton buttonshoucang = (ImageButton) findViewById(R.id.image_btn_right);
        buttonshoucang.setVisibility(View.GONE);
        buttonshoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // pbWebView comes from the base class, which is why no lookup is done here.
        webview = pbWebView;

        webview.loadUrl(url);
    }
}
