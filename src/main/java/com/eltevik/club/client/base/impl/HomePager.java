/*
 * Builds and runs the app's home tab. The first initData inflates the home layout into the pager's
 * content frame, wires click listeners that open other screens, and starts three requests:
 * carousel adverts, scrolling questions and a baby-status check. Every HttpHelper callback
 * switches to the UI thread with runOnUiThread before it touches views. The status reply sets the
 * shared babyCate and days fields, which decide whether the baby list is shown and which knowledge
 * lists loadUnBorn or loadBorn fetch. Once questions arrive, a Handler and Runnable pair rotates
 * the question text every SHOW_TIMER milliseconds until onDestroy removes the pending Runnable.
 */
package com.eltevik.club.client.base.impl;

import com.eltevik.club.client.cons.ApiUrl;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.AnswerScrollActivity;
import com.eltevik.club.client.activity.AppointListActivity;
import com.eltevik.club.client.activity.AskFreeActivity;
import com.eltevik.club.client.activity.BaikeActivity;
import com.eltevik.club.client.activity.BreedActivity;
import com.eltevik.club.client.activity.CluberActivity;
import com.eltevik.club.client.activity.DiaryActivity;
import com.eltevik.club.client.activity.GestateActivity;
import com.eltevik.club.client.activity.HtmlCodeActivity;
import com.eltevik.club.client.activity.KnowledgeListActivity;
import com.eltevik.club.client.activity.KnowledgeNousActivity;
import com.eltevik.club.client.activity.NurseServiceActivity;
import com.eltevik.club.client.activity.OrderActivity;
import com.eltevik.club.client.activity.ProfileActivity;
import com.eltevik.club.client.activity.SetBirthActivity;
import com.eltevik.club.client.activity.ShopActivity;
import com.eltevik.club.client.activity.ShowDoctorActivity;
import com.eltevik.club.client.adapter.KnowledgeItemAdapter;
import com.eltevik.club.client.base.BasePager;
import com.eltevik.club.client.base.MoveImageLoader;
import com.eltevik.club.client.entity.Adver;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.entity.NurseCount;
import com.eltevik.club.client.entity.Question;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.Transfer;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.SetBirthDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the XListView listener of all three knowledge lists, so their
 * pull-to-refresh and load-more gestures call onRefresh and onLoadMore here.
 */
public class HomePager extends BasePager implements XListView.IXListViewListener {

    /**
     * Carousel at the top of the page; its images and click handling are set only after loadAdvers
     * gets a reply without an error.
     */
    private Banner banner;
    private ScrollView svPage;
    private TextView tvProduct, tvFreeAsk, tvNurse;
    private TextView tvNurseSend, tvOrder,tvTeam;
    private TextView tvMumDiary, tvGestateManager, tvCluber,tvBaike;
    /**
     * Single line that shows one question subject at a time. The handler rotates it, and a tap
     * opens the question at index current.
     */
    private TextView tvQuestion;
    private Button btnCreateProfile;
    private TextView tvReadInfo;

    /**
     * Stays null until loadQuestion gets its first reply without an error. The handler and
     * tvQuesitonListener both read it by the index current.
     */
    private List<Question> questionList;
    /**
     * Replaced on each advert reply. A banner click position is used directly as an index into
     * this list.
     */
    private List<Adver> adverList;
    /**
     * Index of the question now on screen. The handler advances it and wraps it back to 0 past the
     * last element.
     */
    private int current = 0;
    /**
     * Value of Message.what that handleMessage treats as "show the next question".
     */
    private final int SHOW_QUESION = 100;
    /**
     * Delay in milliseconds before the first rotation and between later rotations.
     */
    private final int SHOW_TIMER = 5000;

    /**
     * Also works as a guard: initData builds the page only while this is still null.
     */
    private View mHomeView;

    private XListView lvBabyWidget = null;
    private KnowledgeItemAdapter dataBabyAdapter;
    private boolean isBabyOk = true;
    /**
     * Unlike the other two, mtime is used: each of the three list loads passes it as the time
     * argument to DataHandler.handle.
     */
    private long btime = 0;

    private XListView lvMotherWidget = null;
    private KnowledgeItemAdapter dataMotherAdapter;
    private boolean isMotherOk = true;
    private long mtime = 0;

    private XListView lvNousWidget = null;
    private KnowledgeItemAdapter dataNousAdapter;
    private boolean isNousOk = true;
    private long ntime = 0;

    /**
     * Set by loadBabyCheck. It is sent as the cate parameter of every knowledge request and "more"
     * intent, and it chooses between GestateActivity and BreedActivity.
     */
    private String babyCate = "unborn";//unborn=未生；born=已生
    /**
     * Copied from the "days" field of the status reply and sent with the baby and mother requests
     * and intents. It stays 1 until a status reply arrives.
     */
    private int days = 1;
    private TextView tvEmptyBaby, tvEmptyMother, tvEmptyNous;
    private TextView tvMoreBaby, tvMoreMother, tvMoreNous;
    private TextView tvMoreDoctor;
    /**
     * The baby header and baby list are visible only in the born state: loadBorn shows both, and
     * loadUnBorn hides both.
     */
    private RelativeLayout rlBabyArea;
    private LinearLayout llBabyData;

    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread.
     * handleMessage writes to tvQuestion, so the pager has to be constructed on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_QUESION:

                    // The index advances first and then wraps. With three questions, current goes
                    // 0, 1, 2, 0. The same check also pulls current back in range if a reload
                    // returned a shorter list.
                    current++;

                    if (current > questionList.size() - 1) {
                        current = 0;
                    }

                    tvQuestion.setText(questionList.get(current).getSubject());

                    // The animation is loaded fresh on each tick and started after the new text is
                    // set, so each subject appears with the animation.
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_question);
                    tvQuestion.startAnimation(animation);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Each run posts one SHOW_QUESION message and reschedules itself. A single postDelayed
     * therefore starts a cycle that repeats every SHOW_TIMER ms until
     * handler.removeCallbacks(runnable) is called in onDestroy.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                Message message = new Message();
                message.what = SHOW_QUESION;
                // The message is queued at once and the next run comes after SHOW_TIMER, so the
                // text changes at the start of each interval.
                handler.sendMessage(message);

                handler.postDelayed(this, SHOW_TIMER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Only hands the activity to BasePager. Views, adapters and requests are created later, in
     * initData.
     */
    public HomePager(Activity activity) {
        super(activity);

    }

    /**
     * Opens the answer screen for the question currently on the ticker. It passes id, category,
     * subject and attachment so the next screen can show them.
     */
    private OnClickListener tvQuesitonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap before any question has loaded, or after an empty reply, does nothing and does
            // not fail.
            if (questionList == null || questionList.size() == 0) {
                return;
            }

            // Clamps current again in case the list was replaced by a shorter one between ticks.
            if (current > questionList.size() - 1) {
                current = 0;
            }

            Question question = questionList.get(current);

            Intent intent = new Intent(mActivity, AnswerScrollActivity.class);
            intent.putExtra("qid", question.getId());
            intent.putExtra("cate", question.getCate());
            intent.putExtra("subject", question.getSubject());
            intent.putExtra("image", question.getAttach());
            mActivity.startActivity(intent);
        }
    };

    private OnClickListener tvMoreDoctorListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ShowDoctorActivity.class);
            mActivity.startActivity(intent);
        }
    };

    /**
     * Before opening the appointment list, asks the server for the nurse count of the logged-in
     * user. The screen opens only when the reply has no error and parses into a NurseCount.
     */
    private OnClickListener tvNurseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final HttpHelper helper = new HttpHelper();
            // A new dialog is made on each tap. Both the success path and the error path dismiss
            // it, so it never stays on screen after a reply.
            final LoadingDialog dialog = new LoadingDialog(mActivity);
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    // The callback body dismisses a dialog and starts an activity, so it is posted
                    // to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (!ErrUtil.hasError(result)) {
                                NurseCount count = EntityUtil.toNurseCount(result);
                                // If the reply has no error but does not parse into a NurseCount,
                                // the dialog closes and nothing opens.
                                if (count != null) {

                                    mActivity.startActivity(new Intent(mActivity, AppointListActivity.class));
                                }
                            } else {
                                ErrUtil.customError(result, mActivity);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // A failed request shows one of two messages: a data error when a
                            // network is present, otherwise a no-network message.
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
            // The user id goes in the form body, and the session key is passed to post as a
            // separate third argument.
            String param = "uid=" + uid;
            helper.post(ApiUrl.BASE_URL + "/client/appoint/nurse/count", param, "skey=" + skey);
            // The loading dialog is shown right after the request is started and stays up until a
            // callback dismisses it.
            dialog.show();


        }
    };

    /**
     * Each of the simple listeners below just starts its target activity and passes no extras.
     */
    private OnClickListener btnCreateProfileListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, ProfileActivity.class));
        }
    };

    private OnClickListener tvMumDiaryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, DiaryActivity.class));
        }
    };

    private OnClickListener tvCluberListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, CluberActivity.class));
        }
    };

    private OnClickListener tvOrderListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, OrderActivity.class));
        }
    };

    private OnClickListener tvAskListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, AskFreeActivity.class));
        }
    };

    private OnClickListener tvProductListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ShopActivity.class);
            mActivity.startActivity(intent);
        }
    };
    private OnClickListener tvBaikeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, BaikeActivity.class);
            mActivity.startActivity(intent);
        }
    };

    /**
     * All of the setup runs once, because the mHomeView null check skips it on later calls. Views
     * and adapters are assigned before initListView and the loads, since the callbacks dereference
     * them.
     */
    @Override
    public void initData() {
        if (mHomeView == null) {
            mHomeView = View.inflate(mActivity, R.layout.pager_home, null);
            // flContent comes from BasePager; the inflated home layout becomes its child.
            flContent.addView(mHomeView);

            svPage = (ScrollView) mHomeView.findViewById(R.id.sv_page);
            btnCreateProfile = (Button) mHomeView.findViewById(R.id.btn_create_profile);
            btnCreateProfile.setOnClickListener(btnCreateProfileListener);
            tvMumDiary = (TextView) mHomeView.findViewById(R.id.tv_mum_diary);
            tvMumDiary.setOnClickListener(tvMumDiaryListener);
            tvGestateManager = (TextView) mHomeView.findViewById(R.id.tv_gestate_manager);
            tvGestateManager.setOnClickListener(tvGestateManagerListener);
            tvCluber = (TextView) mHomeView.findViewById(R.id.tv_cluber);
            tvCluber.setOnClickListener(tvCluberListener);
            tvFreeAsk = (TextView) mHomeView.findViewById(R.id.tv_free_ask);
            tvFreeAsk.setOnClickListener(tvAskListener);
            tvOrder = (TextView) mHomeView.findViewById(R.id.tv_order);
            tvOrder.setOnClickListener(tvOrderListener);
            tvProduct = (TextView) mHomeView.findViewById(R.id.tv_product);
            tvProduct.setOnClickListener(tvProductListener);
            tvNurse = (TextView) mHomeView.findViewById(R.id.tv_nurse);
            tvNurse.setOnClickListener(tvNurseListener);
            tvQuestion = (TextView) mHomeView.findViewById(R.id.tv_quesiton);
            tvQuestion.setOnClickListener(tvQuesitonListener);

            tvTeam = (TextView) mHomeView.findViewById(R.id.tv_team);
            tvTeam.setOnClickListener(tvMoreDoctorListener);

            tvBaike = (TextView) mHomeView.findViewById(R.id.tv_baike);
            tvBaike.setOnClickListener(tvBaikeListener);
            tvNurseSend = (TextView) mHomeView.findViewById(R.id.tv_nurse_send);
            tvNurseSend.setOnClickListener(tvNurseSendListener);

            tvReadInfo = (TextView) mHomeView.findViewById(R.id.tv_read_info);

            banner = (Banner) mHomeView.findViewById(R.id.banner);

            //设置样式：显示圆形指示器
            banner.setBannerStyle(1);

            //设置指示器位置：居中
            banner.setIndicatorGravity(6);

            // Stores this pager in the static Transfer.homePager field, so other code can reach
            // this instance through Transfer.
            Transfer.homePager = this;


            tvEmptyBaby = (TextView) mHomeView.findViewById(R.id.tv_empty_baby);
            lvBabyWidget = (XListView) mHomeView.findViewById(R.id.lv_baby_widget);
            // Each adapter starts from an empty list and is given the list view it feeds. Each
            // load clears the adapter and refills it through DataHandler.handle.
            dataBabyAdapter = new KnowledgeItemAdapter(mActivity, new ArrayList<>(0), lvBabyWidget);
            lvBabyWidget.setAdapter(dataBabyAdapter);

            tvEmptyMother = (TextView) mHomeView.findViewById(R.id.tv_empty_mother);
            lvMotherWidget = (XListView) mHomeView.findViewById(R.id.lv_mother_widget);
            dataMotherAdapter = new KnowledgeItemAdapter(mActivity, new ArrayList<>(0), lvMotherWidget);
            lvMotherWidget.setAdapter(dataMotherAdapter);

            tvEmptyNous = (TextView) mHomeView.findViewById(R.id.tv_empty_nous);
            lvNousWidget = (XListView) mHomeView.findViewById(R.id.lv_nous_widget);
            dataNousAdapter = new KnowledgeItemAdapter(mActivity, new ArrayList<>(0), lvNousWidget);
            lvNousWidget.setAdapter(dataNousAdapter);

            rlBabyArea = (RelativeLayout) mHomeView.findViewById(R.id.rl_baby_area);
            llBabyData = (LinearLayout) mHomeView.findViewById(R.id.ll_baby_data);

            tvMoreBaby = (TextView) mHomeView.findViewById(R.id.tv_more_baby);
            tvMoreMother = (TextView) mHomeView.findViewById(R.id.tv_more_mother);
            tvMoreNous = (TextView) mHomeView.findViewById(R.id.tv_more_nous);
            tvMoreBaby.setOnClickListener(tvMoreBabyListener);
            tvMoreMother.setOnClickListener(tvMoreMotherListener);
            tvMoreNous.setOnClickListener(tvMoreNousListener);

            // Pull and load settings must be in place before the first data arrives.
            initListView();

            // The three requests run independently and may finish in any order. Only loadBabyCheck
            // leads on to the knowledge-list requests.
            loadAdvers();
            loadQuestion();
            loadBabyCheck();
        }
    }

    /**
     * Turns on pull-to-refresh, pull-to-load and auto-load on all three lists and routes their
     * events to this pager.
     */
    private void initListView() {
        lvMotherWidget.setPullRefreshEnable(true);
        lvMotherWidget.setPullLoadEnable(true);
        lvMotherWidget.setAutoLoadEnable(true);
        lvMotherWidget.setXListViewListener(this);

        lvBabyWidget.setPullRefreshEnable(true);
        lvBabyWidget.setPullLoadEnable(true);
        lvBabyWidget.setAutoLoadEnable(true);
        lvBabyWidget.setXListViewListener(this);

        lvNousWidget.setPullRefreshEnable(true);
        lvNousWidget.setPullLoadEnable(true);
        lvNousWidget.setAutoLoadEnable(true);
        lvNousWidget.setXListViewListener(this);
    }

    /**
     * Fetches the carousel adverts with a GET whose last path segment is a fixed slot name. It
     * maps each advert to its image URL and starts the banner.
     */
    private void loadAdvers() {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ErrUtil.hasError(result)) {
                            // The banner click handler indexes into this list, so it must be
                            // assigned before banner.setOnBannerListener is reached below.
                            adverList = EntityUtil.toAdverList(result);

                            // Images are added in list order, so banner position i matches
                            // adverList.get(i). With two adverts, a click on position 1 opens
                            // adverList.get(1).
                            List<String> images = new ArrayList<String>(adverList.size());
                            for (int i = 0; i < adverList.size(); i++) {
                                images.add(adverList.get(i).getImage());
                            }

                            //设置图片加载器
                            banner.setImages(images).setImageLoader(new MoveImageLoader());

                            //设置点击事件
                            banner.setOnBannerListener(bannerListener);

                            // Started last, after images, loader and click listener are all set.
                            banner.start();
                        } else {
                            ErrUtil.customError(result, mActivity);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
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
        helper.get(ApiUrl.BASE_URL + "/client/adver/list/" + "index-lunbo");
    }

    /**
     * Requests the scrolling questions for the current user with a POST that carries the uid in
     * the path, an empty body and the session key.
     */
    private void loadQuestion() {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ErrUtil.hasError(result)) {
                            questionList = EntityUtil.toQuestionList(result);

                            // The first subject appears at once, and rotation is scheduled
                            // SHOW_TIMER ms later. With two questions, index 0 shows now, index 1
                            // after 5 s and index 0 again after 10 s.
                            if (questionList != null && questionList.size() > 0) {
                                // This code already runs on the UI thread, and runOnUiThread runs
                                // the action at once when called there.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvQuestion.setText(questionList.get(0).getSubject());
                                    }
                                });
                                handler.postDelayed(runnable, SHOW_TIMER);//延时时间，毫秒
                            } else {
                                // An empty or unparsable list shows a placeholder and schedules no
                                // rotation, so the handler never indexes an empty list.
                                tvQuestion.setText("暂无新问题。");
                            }
                        } else {
                            ErrUtil.customError(result, mActivity);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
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
        helper.post(ApiUrl.BASE_URL + "/client/question/scroll/" + uid, "", "skey=" + skey);
    }

    /**
     * On a carousel tap, fetches that advert's detail by id and opens its HTML in HtmlCodeActivity
     * under the advert's title.
     */
    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            final Adver adver = adverList.get(position);

            final LoadingDialog dialog = new LoadingDialog(mActivity);
            // The dialog covers the detail request, and each path through both callbacks dismisses
            // it.
            dialog.show();

            HttpHelper helper = new HttpHelper();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                JSONObject jobject = new JSONObject(result);
                                // Only a reply whose "type" is "Adver" is used. Any other type
                                // shows the generic data error.
                                if ("Adver".equals(jobject.getString("type"))) {
                                    JSONObject jvalue = jobject.getJSONObject("value");
                                    // If "value" is missing or is not an object, getJSONObject
                                    // throws; the catch below then shows the same data error.
                                    if (jvalue != null) {
                                        String html = jvalue.getString("detail");
                                        Intent intent = new Intent(mActivity, HtmlCodeActivity.class);
                                        intent.putExtra("title", adver.getTitle());
                                        intent.putExtra("html", html);
                                        mActivity.startActivity(intent);
                                    } else {
                                        PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                                    }
                                } else {
                                    PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (XPushReceiver.hasNetwork(mActivity)) {
                                PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            helper.get(ApiUrl.BASE_URL + "/client/adver/info/" + adver.getId());
        }
    };

    /**
     * The screen is chosen from babyCate at tap time. Before any status reply, the initial
     * "unborn" value leads to GestateActivity.
     */
    private OnClickListener tvGestateManagerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("unborn".equals(babyCate))//unborn=未生；born=已生
            {
                mActivity.startActivity(new Intent(mActivity, GestateActivity.class));
            } else {
                mActivity.startActivity(new Intent(mActivity, BreedActivity.class));
            }
        }
    };

    /**
     * Attached to tvReadInfo only in the status-2 state, so a tap on the info text reopens the
     * birth prompt.
     */
    private OnClickListener birthSetListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showBirthDialog();
        }
    };

    /**
     * Unborn layout: hides the baby header and list and requests only the mother and
     * common-knowledge lists. The baby list is not fetched in this state.
     */
    public void loadUnBorn() {
        rlBabyArea.setVisibility(View.GONE);
        llBabyData.setVisibility(View.GONE);

        loadMotherData("more");
        loadNousData("more");
    }

    /**
     * Opens the full baby list. It passes the same area, cate and days as loadBabyData, so the
     * full list matches what the home preview shows.
     */
    private OnClickListener tvMoreBabyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, KnowledgeListActivity.class);
            intent.putExtra("title", "宝宝区");
            intent.putExtra("area", "baby");
            intent.putExtra("cate", babyCate);
            intent.putExtra("days", days);
            mActivity.startActivity(intent);
        }
    };

    private OnClickListener tvMoreMotherListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, KnowledgeListActivity.class);
            intent.putExtra("title", "妈妈区");
            intent.putExtra("area", "mother");
            intent.putExtra("cate", babyCate);
            intent.putExtra("days", days);
            mActivity.startActivity(intent);
        }
    };

    /**
     * Passes no days extra, in line with loadNousData, which always sends days=0 for this area.
     */
    private OnClickListener tvMoreNousListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, KnowledgeNousActivity.class);
            intent.putExtra("title", "常识区");
            intent.putExtra("area", "nous");
            intent.putExtra("cate", babyCate);
            mActivity.startActivity(intent);
        }
    };

    /**
     * Prompts the user to set a birth date. Only the "confirm" choice opens SetBirthActivity; any
     * other choice just closes the dialog.
     */
    private void showBirthDialog() {
        SetBirthDialog sbd = new SetBirthDialog(mActivity, new SetBirthDialog.OnOKListener() {
            @Override
            public void getDialogValue(String choice, SetBirthDialog dialog) {
                dialog.dismiss();

                if ("confirm".equals(choice)) {
                    //打开出生日期设置页面
                    Intent intent = new Intent(mActivity, SetBirthActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
        sbd.show();
    }

    /**
     * Decides the pager's baby state. A logged-in user gets it from the server; otherwise the
     * unborn layout is loaded locally. initData calls it, and onResume calls it again when the
     * "birth" flag is set.
     */
    public void loadBabyCheck() {
        if (PubUtil.isLogin(mActivity)) {
            HttpHelper helper = new HttpHelper();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ErrUtil.hasError(result)) {
                                ErrUtil.customError(result, mActivity);
                            } else {
                                try {
                                    JSONObject jobject = new JSONObject(result);
                                    if (jobject != null && jobject.has("type")) {
                                        String type = jobject.getString("type");
                                        // Replies of any other type, or with no "type" key, leave
                                        // babyCate, days and the lists unchanged.
                                        if ("BornCheck".equals(type)) {
                                            int value = jobject.getInt("value");
                                            String text = jobject.getString("text");

                                            tvReadInfo.setText(text);

                                            // days is read before branching, so the list requests
                                            // below already use the new value. A missing "days"
                                            // key throws into the catch after tvReadInfo has
                                            // already been updated.
                                            days = jobject.getInt("days");
                                            // Value 1 means unborn with plain info text. Value 2
                                            // means unborn, makes the text open the birth prompt
                                            // and shows the prompt at once. Value 3 means born and
                                            // loads all three lists. Any other value updates the
                                            // text and days but loads no list.
                                            if (value == 1) {
                                                babyCate = "unborn";
                                                // Each branch sets or clears the listener, so a
                                                // listener left over from an earlier state does not
                                                // remain after a status change.
                                                tvReadInfo.setOnClickListener(null);
                                                loadUnBorn();
                                            } else if (value == 2) {
                                                babyCate = "unborn";
                                                tvReadInfo.setOnClickListener(birthSetListener);
                                                loadUnBorn();
                                                showBirthDialog();
                                            } else if (value == 3) {
                                                tvReadInfo.setOnClickListener(null);
                                                babyCate = "born";
                                                loadBorn();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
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
            helper.get(ApiUrl.BASE_URL + "/client/user/baby/check/" + uid, "skey=" + skey);
        } else {
            // A user who is not logged in is always treated as unborn.
            babyCate = "unborn";

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUnBorn();
                }
            });
        }
    }

    /**
     * Sums the measured height of every row and gives the list exactly that height, so it lays out
     * at full content height. measure(0, 0) is an unspecified measure spec, so each row takes its
     * natural size. Three rows of 120 px give 360 px, and an empty adapter gives 0.
     */
    public void countHeight(Adapter adapter, XListView listView) {
        int totalHeight = 0;
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            // Passing null as convertView builds a fresh row for each position, which is what
            // allows it to be measured on its own.
            View temp = adapter.getView(i, null, listView);
            temp.measure(0, 0);
            totalHeight += temp.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Width is forced to MATCH_PARENT whenever the height is recomputed.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Clears the baby preview and hides its empty label before requesting it. The reply goes to
     * DataHandler.handle with the given flag, then the list is resized and the empty label is set
     * from the row count.
     */
    private void loadBabyData(final String flag) {
        tvEmptyBaby.setVisibility(View.GONE);
        dataBabyAdapter.clear();

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
                        DataHandler.handle(dataBabyAdapter, lvBabyWidget, datas, mActivity, flag, mtime);
                        countHeight(dataBabyAdapter, lvBabyWidget);

                        if (datas.size() > 0) {
                            tvEmptyBaby.setVisibility(View.GONE);
                        } else {
                            tvEmptyBaby.setVisibility(View.VISIBLE);
                        }

                        stopLoad();
                        isBabyOk = true;
                        // The error check comes after the list has been handled and loading has
                        // stopped, so the UI state is reset even when the server returns an error.
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.customError(result, mActivity);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(mActivity)) {
                            PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                        }
                        // The error path also stops loading and resets the state flag, just as the
                        // success path does.
                        stopLoad();
                        isBabyOk = true;
                    }
                });
            }
        });
        lvMotherWidget.setPullLoadEnable(true);
        dataMotherAdapter.clear();
        // For example, babyCate "born" and days 30 give "area=baby&cate=born&days=30".
        String params = "area=baby&cate=" + babyCate + "&days=" + days;
        helper.post(ApiUrl.BASE_URL + "/client/knowledge/home", params);
    }

    /**
     * Same flow as loadBabyData, for the mother area and its own adapter, list and empty label.
     */
    private void loadMotherData(final String flag) {
        tvEmptyMother.setVisibility(View.GONE);
        dataMotherAdapter.clear();

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Knowledge> datas = EntityUtil.toKnowledgeList(result);
                        DataHandler.handle(dataMotherAdapter, lvMotherWidget, datas, mActivity, flag, mtime);
                        countHeight(dataMotherAdapter, lvMotherWidget);

                        if (datas.size() > 0) {
                            tvEmptyMother.setVisibility(View.GONE);
                        } else {
                            tvEmptyMother.setVisibility(View.VISIBLE);
                        }

                        stopLoad();
                        isMotherOk = true;
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.customError(result, mActivity);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(mActivity)) {
                            PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isMotherOk = true;
                    }
                });
            }
        });
        lvMotherWidget.setPullLoadEnable(true);
        dataMotherAdapter.clear();
        // For example, before any status reply this sends "area=mother&cate=unborn&days=1".
        String params = "area=mother&cate=" + babyCate + "&days=" + days;
        helper.post(ApiUrl.BASE_URL + "/client/knowledge/home", params);
    }

    /**
     * Same flow for the common-knowledge area, except that the query always sends days=0 and
     * ignores the days field.
     */
    private void loadNousData(final String flag) {
        tvEmptyNous.setVisibility(View.GONE);
        dataNousAdapter.clear();

        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Knowledge> datas = EntityUtil.toKnowledgeList(result);

                        DataHandler.handle(dataNousAdapter, lvNousWidget, datas, mActivity, flag, mtime);
                        countHeight(dataNousAdapter, lvNousWidget);

                        if (datas.size() > 0) {
                            tvEmptyNous.setVisibility(View.GONE);
                        } else {
                            tvEmptyNous.setVisibility(View.VISIBLE);
                        }
                        stopLoad();
                        isMotherOk = true;
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.customError(result, mActivity);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(mActivity)) {
                            PubUtil.show(mActivity, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(mActivity, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isNousOk = true;
                    }
                });
            }
        });
        lvNousWidget.setPullLoadEnable(true);
        dataNousAdapter.clear();
        // For example, "area=nous&cate=born&days=0" in the born state.
        String params = "area=nous&cate=" + babyCate + "&days=0";
        helper.post(ApiUrl.BASE_URL + "/client/knowledge/home", params);
    }

    /**
     * Pull-to-refresh from any of the three lists ends here and starts no reload.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Load-more from any of the three lists ends here and fetches nothing more.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Ends the refresh and load-more indicators on lvMotherWidget. Every load callback calls it,
     * whichever list that load fills.
     */
    private void stopLoad() {
        lvMotherWidget.stopRefresh();
        lvMotherWidget.stopLoadMore();
    }

    /**
     * Born layout: shows the baby header and list and requests all three knowledge lists.
     */
    public void loadBorn() {
        rlBabyArea.setVisibility(View.VISIBLE);
        llBabyData.setVisibility(View.VISIBLE);

        loadBabyData("more");
        loadMotherData("more");
        loadNousData("more");
    }

    /**
     * The "birth" preference works as a one-shot flag. It is cleared before the status is checked
     * again, so later resumes do not refetch until something sets it once more.
     */
    @Override
    public void onResume() {
        if (PrefUtil.getBoolean("birth", false, mActivity)) {
            PrefUtil.putBoolean("birth", false, mActivity);
            loadBabyCheck();
        }
    }

    /**
     * Removing the pending runnable stops the question rotation, so the handler no longer
     * reschedules it or updates tvQuestion after the pager is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Sends the same nurse-count request as tvNurseListener. On success it opens
     * NurseServiceActivity with the cid and cname taken from the reply.
     */
    private OnClickListener tvNurseSendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(mActivity);
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (!ErrUtil.hasError(result)) {
                                NurseCount count = EntityUtil.toNurseCount(result);
                                if (count != null) {
                                    Intent intent = new Intent(mActivity, NurseServiceActivity.class);
                                    intent.putExtra("cid", count.getCid());
                                    intent.putExtra("cname", count.getCname());
                                    mActivity.startActivity(intent);
                                }
                            } else {
                                ErrUtil.customError(result, mActivity);
                            }
                        }
                    });
                }

                @Override
                public void error(String error) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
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
            String param = "uid=" + uid;
            helper.post(ApiUrl.BASE_URL + "/client/appoint/nurse/count", param, "skey=" + skey);
            dialog.show();
        }
    };
}
