package com.eltevik.club.client.base.impl;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.CommentListActivity;
import com.eltevik.club.client.activity.ComplainListActivity;
import com.eltevik.club.client.activity.GoldShopActivity;
import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.MemberActivity;
import com.eltevik.club.client.activity.NurseJoinActivity;
import com.eltevik.club.client.activity.ProfileActivity;
import com.eltevik.club.client.activity.QuestionActivity;
import com.eltevik.club.client.activity.RecomActivity;
import com.eltevik.club.client.activity.SettingActivity;
import com.eltevik.club.client.activity.UserActivity;
import com.eltevik.club.client.activity.UserGoldActivity;
import com.eltevik.club.client.activity.WalletActivity;
import com.eltevik.club.client.base.BasePager;
import com.eltevik.club.client.callback.DialogCallBack;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.dao.MessageDao;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.GoldsDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.ShareDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPager extends BasePager {

    private static final int CHECK_MESSAGE = 500;
    private static final int CHECK_TIMER = 800;

    private View mRootView;
    private TextView tvMessage;//消息提示
    private ImageView ivUserHeader;
    private TextView tvUserNick;
    private ImageView ivUserRecom;//推荐码
    private RelativeLayout rlUserAsk;//我要提问
    private RelativeLayout rlUserComment;//查看评论
    private RelativeLayout rlUserComplain;//查看我的投诉
    private RelativeLayout rlUserProfile;//我的档案
    private RelativeLayout rlUserMember;//会员中心
    private RelativeLayout rlNurserJoin;//护理人员加入
    private RelativeLayout rlUserWallet;//钱包
    private ImageButton btnSetting;//设置
    private TextView tvGoldShop;//金币商店
    private RelativeLayout rlUserShare;//邀请好友

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_MESSAGE:
                    checkAndShowPoint();
                    break;
            }
        }
    };
    //定时检查未读回答
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                Message msg = new Message();
                msg.what = CHECK_MESSAGE;
                handler.sendMessage(msg);
                handler.postDelayed(this, CHECK_TIMER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public PersonalPager(Activity activity) {
        super(activity);
    }

    private void checkAndShowPoint() {
        try {
            boolean answer = MessageDao.existUnReadQRecord(mActivity, "answer", "0");
            if (answer) {
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        if (mRootView == null) {
            mRootView = View.inflate(mActivity, R.layout.pager_personal, null);
            flContent.addView(mRootView);
            tvMessage = (TextView) mRootView.findViewById(R.id.tv_message);
            tvUserNick = (TextView) mRootView.findViewById(R.id.tv_user_nick);
            tvUserNick.setOnClickListener(tvUserNickListener);
            ivUserRecom = (ImageView) mRootView.findViewById(R.id.iv_user_recom);
            ivUserRecom.setOnClickListener(tvUserRecomListener);
            ivUserHeader = (ImageView) mRootView.findViewById(R.id.iv_user_header);
            ivUserHeader.setOnClickListener(btnUserHeaderListener);
            rlUserAsk = (RelativeLayout) mRootView.findViewById(R.id.rl_user_ask);
            rlUserAsk.setOnClickListener(rlUserAskListener);
            rlUserProfile = (RelativeLayout) mRootView.findViewById(R.id.rl_user_profile);
            rlUserProfile.setOnClickListener(rlUserProfileListener);
            rlUserMember = (RelativeLayout) mRootView.findViewById(R.id.rl_user_member);
            rlUserMember.setOnClickListener(rlUserMemberListener);
            rlNurserJoin = (RelativeLayout) mRootView.findViewById(R.id.rl_nurse_join);
            rlNurserJoin.setOnClickListener(rlNurserJoinListener);
            rlUserWallet = (RelativeLayout) mRootView.findViewById(R.id.rl_user_wallet);
            rlUserWallet.setOnClickListener(rlUserWalletListener);
            rlUserShare = (RelativeLayout) mRootView.findViewById(R.id.rl_user_share);
            rlUserShare.setOnClickListener(rlUserShareListener);
            btnSetting = (ImageButton) mRootView.findViewById(R.id.btn_setting);
            btnSetting.setOnClickListener(btnSettingListener);
            tvGoldShop = (TextView) mRootView.findViewById(R.id.tv_gold_shop);
            tvGoldShop.setOnClickListener(tvGoldShopListener);
            rlUserComment = (RelativeLayout) mRootView.findViewById(R.id.rl_user_comment);
            rlUserComment.setOnClickListener(rlUserCommentListener);
            rlUserComplain = (RelativeLayout) mRootView.findViewById(R.id.rl_user_complain);
            rlUserComplain.setOnClickListener(rlUserComplainListener);
            initUserData();
            Transfer.personalPager = PersonalPager.this;
            handler.postDelayed(runnable, CHECK_TIMER);
        }
        boolean answer = MessageDao.existUnReadQRecord(mActivity, "answer", "0");
        if (answer) {
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        initUserInfo();
    }

    private void initUserInfo() {
        String uid = LoginUtil.getUid(mActivity);
        String skey = LoginUtil.getSkey(mActivity);
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(result);
                            String type = obj.getString("type");
                            if ("User".equals(type)) {
                                JSONObject value = obj.getJSONObject("value");
                                String nick = value.getString("nick");
                                if (PubUtil.isEmpty(nick)) {
                                    nick = "未设置昵称";
                                }
                                tvUserNick.setText(nick);
                                String uid = LoginUtil.getUid(mActivity);
                                String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + uid + "?t=" + PubUtil.getRandom(mActivity);
                                ImageLoader.getInstance().displayImage(headerUrl, ivUserHeader, Config.HEADER_IMG_OPTION);
                            } else {
                                ErrUtil.handleError(result, mActivity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void error(final String error) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (XPushReceiver.hasNetwork(mActivity)) {
                            PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });

            }
        });
        helper.get(ApiUrl.BASE_URL + "/client/user/info/" + uid, "skey=" + skey);
    }

    public void refresh() {
        String loginId = LoginUtil.getUid(mActivity);
        if (loginId != null) {
            String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + loginId + "?t=" + PubUtil.getRandom(mActivity);
            ImageLoader.getInstance().displayImage(headerUrl, ivUserHeader, Config.HEADER_IMG_OPTION);
        }
        String nick = LoginUtil.getNick(mActivity);
        if (nick != null) {
            tvUserNick.setText(nick);
        }
    }

    private View.OnClickListener tvGoldShopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, GoldShopActivity.class);
            mActivity.startActivity(intent);
        }
    };

    public void initUserData() {
        if (PubUtil.isLogin(mActivity)) {
            String uid = LoginUtil.getUid(mActivity);
            String nick = LoginUtil.getNick(mActivity);
            String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + uid + "?t=" + PubUtil.getRandom(mActivity);
            ImageLoader.getInstance().displayImage(headerUrl, ivUserHeader, Config.HEADER_IMG_OPTION);
            if (PubUtil.isEmpty(nick)) {
                tvUserNick.setText("未设置昵称");
            } else {
                tvUserNick.setText(nick);
            }
        } else {
            ivUserHeader.setImageResource(R.drawable.ic_none_header);
            tvUserNick.setText("未登录");
        }

    }

    private View.OnClickListener tvUserNickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Transfer.personalPager = PersonalPager.this;
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, UserActivity.class);
                mActivity.startActivity(intent);
                return;
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }
        }
    };

    private View.OnClickListener btnUserHeaderListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Transfer.personalPager = PersonalPager.this;
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, UserActivity.class);
                mActivity.startActivity(intent);
                return;
            } else {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            }
        }
    };

    private View.OnClickListener rlUserCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, CommentListActivity.class);
            mActivity.startActivity(intent);
        }
    };

    private View.OnClickListener rlUserComplainListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ComplainListActivity.class);
            mActivity.startActivity(intent);
        }
    };

    private View.OnClickListener rlUserAskListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, QuestionActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener rlUserProfileListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, ProfileActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener rlUserMemberListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, MemberActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener rlNurserJoinListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, NurseJoinActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener rlUserWalletListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, WalletActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener tvUserRecomListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PubUtil.isLogin(mActivity)) {
                Intent intent = new Intent(mActivity, RecomActivity.class);
                mActivity.startActivity(intent);
            } else {
                LoginUtil.showLogin(mActivity);
            }
        }
    };

    private View.OnClickListener btnSettingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, SettingActivity.class);
            mActivity.startActivityForResult(intent, 500);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        checkAndShowPoint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    private LoadingDialog dialog = new LoadingDialog(mActivity);

    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            dialog.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            dialog.dismiss();
            final String plat = platform.name();
            if (PrefUtil.getBoolean("APP_" + plat, false, mActivity)) {
                PubUtil.show(mActivity, "分享成功");
            } else {
                String share = "";
                if ("WEIXIN".equals(plat)) {
                    share = "微信";
                } else if ("WEIXIN_CIRCLE".equals(plat)) {
                    share = "朋友圈";
                } else if ("QQ".equals(plat)) {
                    share = "QQ";
                } else if ("QZONE".equals(plat)) {
                    share = "QQ空间";
                } else if ("SINA".equals(plat)) {
                    share = "新浪微博";
                }
                HttpHelper helper = new HttpHelper();
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!ErrUtil.hasError(result)) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        String type = object.getString("type");
                                        if ("ShareGold".equals(type)) {
                                            String day = DateUtil.getYMD();
                                            PrefUtil.putBoolean(day, true, mActivity);
                                            PrefUtil.putBoolean("APP_" + plat, true, mActivity);
                                            int value = object.getInt("value");
                                            GoldsDialog dialog = new GoldsDialog(mActivity, "分享成功 +" + value + "金币", new GoldsDialog.OnOKListener() {
                                                @Override
                                                public void getDialogValue(String action, GoldsDialog dialog) {
                                                    if ("view".equals(action)) {
                                                        mActivity.startActivity(new Intent(mActivity, UserGoldActivity.class));
                                                        dialog.dismiss();
                                                    } else {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (result != null && result.contains("repeat")) {
                                        PrefUtil.putBoolean("APP_" + plat, true, mActivity);
                                        PubUtil.show(mActivity, "分享成功");
                                    } else {
                                        ErrUtil.handleError(result, mActivity);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void error(final String error) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (XPushReceiver.hasNetwork(mActivity)) {
                                    PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });

                    }
                });
                String uid = LoginUtil.getUid(mActivity);
                String skey = LoginUtil.getSkey(mActivity);
                String params = "uid=" + uid + "&share=" + share;
                helper.post(ApiUrl.BASE_URL + "/client/user/share/callback", params, "skey=" + skey);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            dialog.dismiss();
            PubUtil.show(mActivity, "分享链接失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dialog.dismiss();
            PubUtil.show(mActivity, "您取消了分享");
        }
    };

    private View.OnClickListener rlUserShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog dialog = new ShareDialog(mActivity, new DialogCallBack() {
                @Override
                public void select(int id) {
                    UMWeb web = new UMWeb(ApiUrl.SHARE_URL);
                    web.setTitle("安心宝-非常专业的母婴APP");
                    web.setThumb(new UMImage(mActivity, R.drawable.ic_share_image));
                    web.setDescription("安心宝母婴APP，非常专业的母婴护理APP软件，快来体验。");
                    switch (id) {
                        case 1:
                            new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
                            break;
                        case 2:
                            new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener).share();
                            break;
                        case 3:
                            new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener).share();
                            break;
                        case 4:
                            new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(shareListener).share();
                            break;
                        case 5:
                            new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(shareListener).share();
                            break;
                    }
                }
            });
            dialog.show();
        }
    };

}
