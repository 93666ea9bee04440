/*
 * Shows a question's subject and up to three attached images, all taken from the "subject" and
 * "image" intent extras. The image extra is split on commas, and the first three entries become
 * thumbnail urls and view tags. Tapping a thumbnail opens ImageActivity with the bare url stored
 * in its tag.
 */
package com.eltevik.club.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.utils.PubUtil;

/**
 * 问诊详情
 */
public class QuestionInfoActivity extends BaseActivity {

    private ImageButton btnReturn;
    private TextView tvSubject;
    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;

    /**
     * Set only from the first three image entries. A null url skips showing and loading that
     * thumbnail.
     */
    private String url1;
    private String url2;
    private String url3;
    private LinearLayout llImage;

    private View.OnClickListener ivImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A thumbnail with no tag, meaning no url was assigned, ignores taps.
            Object tag = v.getTag();
            if (tag != null) {
                String url = tag.toString();
                Intent intent = new Intent(QuestionInfoActivity.this, ImageActivity.class);
                intent.putExtra("image", url);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_info);

        String subject = getIntent().getStringExtra("subject");
        String image = getIntent().getStringExtra("image");

        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvSubject.setText(subject);

        ivOne = (ImageView) findViewById(R.id.iv_one);
        ivTwo = (ImageView) findViewById(R.id.iv_two);
        ivThree = (ImageView) findViewById(R.id.iv_three);
        ivOne.setOnClickListener(ivImageListener);
        ivTwo.setOnClickListener(ivImageListener);
        ivThree.setOnClickListener(ivImageListener);

        llImage = (LinearLayout) findViewById(R.id.ll_image);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        if (image != null) {
            String[] images = image.split(",");
            // The image section is shown only when the first entry is non-empty. Extra entries
            // beyond three are dropped: "a,b,c,d" fills the three slots and ignores "d".
            if (images.length > 0 && !PubUtil.isEmpty(images[0])) {
                llImage.setVisibility(View.VISIBLE);

                for (int i = 0; i < images.length; i++) {
                    switch (i) {
                        case 0:
                            url1 = images[i];
                            ivOne.setTag(url1);
                            break;
                        case 1:
                            url2 = images[i];
                            ivTwo.setTag(url2);
                            break;
                        case 2:
                            url3 = images[i];
                            ivThree.setTag(url3);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                llImage.setVisibility(View.GONE);
            }
        } else {
            llImage.setVisibility(View.GONE);
        }

        // Each present url is loaded with a query suffix asking for a fixed resize to 200 wide and
        // 160 high. The tag keeps the unsuffixed url, so the full view gets the original.
        if (!PubUtil.isEmpty(url1)) {
            ivOne.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url1 + "?x-oss-process=image/resize,m_fixed,h_160,w_200", ivOne, Config.NORMAL_IMG_OPTION);
        }
        if (!PubUtil.isEmpty(url2)) {
            ivTwo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url2 + "?x-oss-process=image/resize,m_fixed,h_160,w_200", ivTwo, Config.NORMAL_IMG_OPTION);
        }
        if (!PubUtil.isEmpty(url3)) {
            ivThree.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url3 + "?x-oss-process=image/resize,m_fixed,h_160,w_200", ivThree, Config.NORMAL_IMG_OPTION);
        }
        showStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
