package com.eltevik.club.client.cons;

public class ApiUrl {
    /**
     * Root for all the CLIENT_, SMS_ and URL_ constants and for APP_VERSION below; changing it
     * moves every one of them at once.
     */
    public static final String BASE_URL = "https://api.momcare.example";
    /**
     * Separate host that is not derived from BASE_URL, so changing BASE_URL leaves this value and
     * SHARE_URL pointing where they were.
     */
    public static final String PRE_USER_HEADER = "http://header.momcare.example";
    /**
     * Full literal link on its own host; like PRE_USER_HEADER, it is complete in itself rather
     * than a path joined to BASE_URL.
     */
    public static final String SHARE_URL = "http://apk.momcare.example/download";

    // 检查消息
    public static final String CLIENT_CHECK_MESSAGE = BASE_URL + "/message/user/check";
    /**
     * Lacks the CLIENT_ prefix that its neighbours carry, yet its path still sits under /client,
     * at /client/version/check.
     */
    public static final String APP_VERSION = BASE_URL + "/client/version/check";

    // 首页功能
    // 轮播图广告
    public static final String CLIENT_ADVER_HOME_LIST = BASE_URL + "/client/adver/list/index-lunbo";
    /**
     * The three advertisement lists differ only in their last path segment: index-lunbo,
     * golds-lunbo and goods-lunbo.
     */
    public static final String CLIENT_ADVER_GOLDS_LIST = BASE_URL + "/client/adver/list/golds-lunbo";
    public static final String CLIENT_ADVER_GOODS_LIST = BASE_URL + "/client/adver/list/goods-lunbo";
    /**
     * Active info sits at /client/active/info, while the golds and cluber activity lists further
     * down use the deeper paths /client/active/golds/list and /client/active/cluber/list.
     */
    public static final String CLIENT_ACTIVE_INFO = BASE_URL + "/client/active/info";
    public static final String CLIENT_ADVER_INFO = BASE_URL + "/client/adver/info";
    public static final String CLIENT_HOME_DOCTOR_LIST = BASE_URL + "/client/doctor/show";

    // 分类信息
    public static final String CLIENT_CATEGORY_ALL = BASE_URL + "/client/category/all";
    public static final String CLIENT_CATEGORY_INFO = BASE_URL + "/client/category/info";

    // 会员商城
    public static final String CLIENT_CLUBER_LIST = BASE_URL + "/client/cluber/list";
    /**
     * These cluber routes share the /client/cluber prefix, while the user's own cluber info and
     * setting live under /client/user/cluber instead.
     */
    public static final String CLIENT_DEFAULT_CLUBER = BASE_URL + "/client/cluber/default";
    public static final String CLIENT_CLUBER_TEAM = BASE_URL + "/client/cluber/team";
    public static final String CLIENT_CLUBER_INTRO = BASE_URL + "/client/cluber/intro";
    public static final String CLIENT_CLUBER_SERVICE = BASE_URL + "/client/cluber/service";
    public static final String CLIENT_USER_CLUBER_INFO = BASE_URL + "/client/user/cluber/info";

    // 发现
    public static final String CLIENT_USER_GESTATE = BASE_URL + "/client/gestate/today";
    /**
     * Today's breed data and the per-day lookup are two separate routes, /breed/today and
     * /breed/days.
     */
    public static final String CLIENT_TODAY_BREED = BASE_URL + "/client/breed/today";
    public static final String CLIENT_BREED_INFO = BASE_URL + "/client/breed/days";
    // 设置用户宝宝生日
    public static final String CLIENT_SET_BIRTH = BASE_URL + "/client/user/baby/set";

    // 会员
    public static final String CLIENT_ROSESIGN_CREATE = BASE_URL + "/client/rosesign/create";
    // 玫瑰女人
    public static final String CLIENT_CLUBER_ROSEWOMAN = BASE_URL + "/client/cluber/rose";
    // 成员列表与邀请
    public static final String CLIENT_MEMBER_LIST = BASE_URL + "/client/recom/list";
    // 用户填写邀请码
    public static final String CLIENT_USER_RECOM = BASE_URL + "/client/user/recom/set";

    // 登录注册功能
    public static final String CLIENT_USER_LOGIN = BASE_URL + "/client/user/login";
    public static final String CLIENT_USER_REGISTER = BASE_URL + "/client/user/register";
    public static final String CLIENT_USER_LOGOUT = BASE_URL + "/client/user/logout";
    /**
     * Sign-in goes to /client/user/signin, a path distinct from login at /client/user/login.
     */
    public static final String CLIENT_USER_SIGNIN = BASE_URL + "/client/user/signin";
    // 设置看过商店
    public static final String CLIENT_USER_SEESHOP = BASE_URL + "/client/user/visitor/create";
    // 用户信息
    public static final String CLIENT_USER_INFO = BASE_URL + "/client/user/info";
    // 完善用户信息
    public static final String CLIENT_PERFECT_USER_INFO = BASE_URL + "/client/user/perfect/info";
    // 用户设置孕期情况
    public static final String CLIENT_SET_UNBORN = BASE_URL + "/client/user/unborn/set";
    // 用户上传头像
    public static final String CLIENT_USER_HEADER = BASE_URL + "/client/user/upload/header";
    // 用户上传图片-发布问题与评论问题
    public static final String CLIENT_USER_UPLOAD = BASE_URL + "/client/user/upload/image";
    /**
     * Despite the SMS_ prefix, both SMS routes still hang off /client, at /client/sms/register and
     * /client/sms/findpass.
     */
    public static final String SMS_USER_REGISTER = BASE_URL + "/client/sms/register";
    public static final String SMS_USER_FINDPASS = BASE_URL + "/client/sms/findpass";
    /**
     * The two password resets differ only in their last segment: /pass/reset/usr here and
     * /pass/reset/sms on the next constant.
     */
    public static final String CLIENT_USER_RESET_PASSWORD = BASE_URL + "/client/user/pass/reset/usr";
    public static final String CLIENT_USER_SMS_RESETPASS = BASE_URL + "/client/user/pass/reset/sms";
    // 服务功能
    public static final String CLIENT_BABY_CHECK = BASE_URL + "/client/user/baby/check";

    // 助孕药品功能
    public static final String CLIENT_PRODUCT_LIST = BASE_URL + "/client/product/list";
    public static final String CLIENT_PRODUCT_INFO = BASE_URL + "/client/product/info";
    public static final String CLIENT_ORDER_CREATE = BASE_URL + "/client/order/create";
    /**
     * Cash withdrawal posts to /client/cashlog/create, which belongs to the same cashlog family as
     * the banks and list routes in the wallet group.
     */
    public static final String CLIENT_TAKE_CASH = BASE_URL + "/client/cashlog/create";


    // 助孕文章功能
    public static final String CLIENT_KNOWLEDGE_HOME = BASE_URL + "/client/knowledge/home";

    // 文章功能
    public static final String CLIENT_KNOWLEDGE_LIST = BASE_URL + "/client/knowledge/list";

    // 文章详情
    public static final String CLIENT_KNOWLEDGE_INFO = BASE_URL + "/client/knowledge/info";

    // 宝宝日记功能
    public static final String CLIENT_DIARY_LIST = BASE_URL + "/client/diary/list";

    //创建日记
    public static final String CLIENT_DIARY_CREATE = BASE_URL + "/client/diary/create";

    //营养餐单功能
    public static final String CLIENT_RECIPE_LIST = BASE_URL + "/client/recipe/list";
    // 营养项目详情
    public static final String CLIENT_RECIPE_INFO = BASE_URL + "/client/recipe/info";


    // 医生问答功能
    public static final String CLIENT_ANSWER_LIST = BASE_URL + "/client/answer/list";
    public static final String CLIENT_ANSWER_CREATE = BASE_URL + "/client/answer/create";
    // 经验提问功能
    public static final String CLIENT_ANSWER_SCROLL_LIST = BASE_URL + "/client/answer/scroll/list";
    //选择问题的医生列表
    public static final String CLIENT_DOCTOR_TITLES = BASE_URL + "/client/doctor/titles";
    //提问
    public static final String CLIENT_ASK_DOCTOR = BASE_URL + "/client/question/ask/doctor";
    /**
     * The ask routes split by target into /ask/doctor, /ask/cluber and /ask/free, and each target
     * has its own constant.
     */
    public static final String CLIENT_ASK_CLUBER = BASE_URL + "/client/question/ask/cluber";
    public static final String CLIENT_ASK_FREE = BASE_URL + "/client/question/ask/free";
    //提问滚动消息
    public static final String CLIENT_QUESTION_SCROLL = BASE_URL + "/client/question/scroll";
    //提问列表
    public static final String CLIENT_QUESTION_LIST = BASE_URL + "/client/question/list";
    //经验详情
    public static final String CLIENT_QUESTION_INFO = BASE_URL + "/client/question/info";
    //关闭提问
    public static final String CLIENT_QUESTION_CLOSE = BASE_URL + "/client/question/close";

    // 忌口饮食功能
    public static final String CLIENT_TABOO_DO_MENU = BASE_URL + "/client/taboo/do/cate/list";
    /**
     * Do and eat taboo data use parallel trees, /taboo/do/... and /taboo/eat/..., and each tree
     * has a cate/list menu, a list route and an info route.
     */
    public static final String CLIENT_TABOO_DO_INFO = BASE_URL + "/client/taboo/do/info";
    public static final String CLIENT_TABOO_DO_LIST = BASE_URL + "/client/taboo/do/list";
    public static final String CLIENT_TABOO_EAT_MENU = BASE_URL + "/client/taboo/eat/cate/list";
    public static final String CLIENT_TABOO_EAT_LIST = BASE_URL + "/client/taboo/eat/list";
    public static final String CLIENT_TABOO_EAT_INFO = BASE_URL + "/client/taboo/eat/info";

    // 孕育百科
    public static final String CLIENT_BAIKE_MENU = BASE_URL + "/client/baike/cate/list";
    /**
     * Baike list, info, hot words and search all sit directly beside the cate/list menu under
     * /client/baike.
     */
    public static final String CLIENT_BAIKE_LIST = BASE_URL + "/client/baike/list";
    public static final String CLIENT_BAIKE_INFO = BASE_URL + "/client/baike/info";
    public static final String CLIENT_BAIKE_HOTWORDS = BASE_URL + "/client/baike/hotwords";
    public static final String CLIENT_BAIKE_SEARCH = BASE_URL + "/client/baike/search";

    // 疫苗
    public static final String CLIENT_VACCINE_LIST = BASE_URL + "/client/vaccine/list";
    public static final String CLIENT_VACCINE_INFO = BASE_URL + "/client/vaccine/info";

    // 体制检查
    public static final String CLIENT_TIZHITI_LIST = BASE_URL + "/client/tizhiti/list";
    public static final String CLIENT_TIZHITI_SUBMIT = BASE_URL + "/client/tizhiti/submit";

    // 关于孕期五大检查和孕次检查
    public static final String CLIENT_MUMCARE_LIST = BASE_URL + "/client/mumcare/list";
    /**
     * Grouped here with the mumcare checks, but its path is /client/gestate/info, next to
     * /client/gestate/today.
     */
    public static final String CLIENT_GESTATE_INFO = BASE_URL + "/client/gestate/info";
    public static final String CLIENT_MUMCARE_NEXT_CHECK = BASE_URL + "/client/mumcare/next/check";

    // 消费统计
    public static final String CLIENT_CONSUME_LIST = BASE_URL + "/client/consume/list";
    /**
     * Placed with the consumption stats, yet its path is /client/mumcare/remind, which belongs to
     * the mumcare family.
     */
    public static final String CLIENT_MUMCARE_REMIND = BASE_URL + "/client/mumcare/remind";

    // 金币
    public static final String CLIENT_GOOD_LIST = BASE_URL + "/client/goods/list";
    /**
     * The constants use GOOD in the singular, while their paths use the plural /client/goods/.
     */
    public static final String CLIENT_GOOD_INFO = BASE_URL + "/client/goods/info";
    public static final String CLIENT_GOOD_EXCHANGE = BASE_URL + "/client/goods/exchange";
    public static final String CLIENT_ACTIVE_GOLDS_LIST = BASE_URL + "/client/active/golds/list";
    public static final String CLIENT_GOLDLOG_LIST = BASE_URL + "/client/goldlog/list";
    /**
     * Its path is /client/goldorder/list, with gold in the singular, unlike the golds segment used
     * by the advertisement and activity routes.
     */
    public static final String CLIENT_GOLDSORDER_LIST = BASE_URL + "/client/goldorder/list";

    // 钱包
    public static final String CLIENT_USER_WALLET = BASE_URL + "/client/user/wallet";
    public static final String CLIENT_BROKERAGE_LIST = BASE_URL + "/client/brokerage/list";
    public static final String CLIENT_CASHLOG_BANKS = BASE_URL + "/client/cashlog/banks";
    public static final String CLIENT_CASHLOG_LIST = BASE_URL + "/client/cashlog/list";
    public static final String CLIENT_CASHBACK_LIST = BASE_URL + "/client/cashback/list";

    // 上户
    public static final String CLIENT_NURSE_LIST = BASE_URL + "/client/nurse/list";
    /**
     * Comment routes are keyed by subject: product, doctor, self and the plain list are read from
     * /client/comment/..., and creates go to /client/comment/<subject>/create for nurse, question
     * and order.
     */
    public static final String CLIENT_COMMENT_PRODUCT_LIST = BASE_URL + "/client/comment/product/list";
    public static final String CLIENT_COMMENT_DOCTOR_LIST = BASE_URL + "/client/comment/doctor/list";
    public static final String CLIENT_COMMENT_LIST = BASE_URL + "/client/comment/list";
    public static final String CLIENT_NURSE_COMMENT_CREATE = BASE_URL + "/client/comment/nurse/create";

    public static final String CLIENT_QUESTION_COMMENT_CREATE = BASE_URL + "/client/comment/question/create";

    // 订单
    public static final String CLIENT_COUPON_CHECK = BASE_URL + "/client/coupon/info";
    public static final String CLIENT_ORDER_LIST = BASE_URL + "/client/order/list";
    public static final String CLIENT_ORDER_CHARGE = BASE_URL + "/client/order/charge";
    public static final String CLIENT_ORDER_CANCEL = BASE_URL + "/client/order/cancel";
    /**
     * Order comments post to /client/comment/order/create rather than under /client/order like the
     * other order routes.
     */
    public static final String CLIENT_ORDER_COMMENT_CREATE = BASE_URL + "/client/comment/order/create";
    public static final String CLIENT_ORDER_CONFIRM = BASE_URL + "/client/order/confirm";

    // 玫瑰俱乐部
    public static final String CLIENT_COMMENT_SELF_LIST = BASE_URL + "/client/comment/self/list";
    public static final String CLIENT_CLUBER_ACTIVE = BASE_URL + "/client/active/cluber/list";
    public static final String CLIENT_CLUBER_CITYS = BASE_URL + "/client/cluber/city/list";
    public static final String CLIENT_CLUBER_SHOW_LIST = BASE_URL + "/client/cluber/remind/list";
    public static final String CLIENT_CLUBER_DOCTOR_LIST = BASE_URL + "/client/cluber/doctor/list";
    public static final String CLIENT_USER_NURSE_JOIN = BASE_URL + "/client/user/nurse/join";
    /**
     * The nurse count sits under /client/appoint/nurse, the same prefix as the appointment list
     * and create routes below.
     */
    public static final String CLIENT_NURSE_COUNT = BASE_URL + "/client/appoint/nurse/count";

    public static final String CLIENT_CLUBER_SET = BASE_URL + "/client/user/cluber/set";

    // 预约
    public static final String CLIENT_APPOINT_LIST = BASE_URL + "/client/appoint/nurse/list";
    public static final String CLIENT_APPOINT_CREATE = BASE_URL + "/client/appoint/nurse/create";

    // 投诉
    public static final String CLIENT_COMPLAIN_LIST = BASE_URL + "/client/nurse/complain/list";
    /**
     * Complaints live under /client/nurse/complain, beside the nurse list at /client/nurse/list.
     */
    public static final String CLIENT_COMPLAIN_CREATE = BASE_URL + "/client/nurse/complain/create";

    // 用户端地址管理
    public static final String CLIENT_ADDRESS_LIST = BASE_URL + "/client/address/list";
    /**
     * Address routes share /client/address and differ only in the action segment: list, delete,
     * create, default or update.
     */
    public static final String CLIENT_ADDRESS_DELETE = BASE_URL + "/client/address/delete";
    public static final String CLIENT_ADDRESS_CREATE = BASE_URL + "/client/address/create";
    public static final String CLIENT_ADDRESS_DEFAULT = BASE_URL + "/client/address/default";
    public static final String CLIENT_ADDRESS_UPDATE = BASE_URL + "/client/address/update";

    public static final String CLIENT_USER_SUGGEST = BASE_URL + "/client/user/suggest";

    /**
     * From here on, the URL_ constants address html pages under /static rather than API routes,
     * still on the BASE_URL host.
     */
    public static final String URL_PRODUCT_MIANZE = BASE_URL + "/static/rule/mianze.html";
    public static final String URL_NURSE_SERVICE = BASE_URL + "/static/nurse/service.html";
    public static final String URL_NURSER_AUTH = BASE_URL + "/static/nurse/auth.html";
    public static final String URL_WALLET_RULE = BASE_URL + "/static/rule/index.html";
    public static final String URL_REGISTER_PROTOCAL = BASE_URL + "/static/user/index.html";
    public static final String URL_GOLD_RULE = BASE_URL + "/static/golds/index.html";
    // 帮助中心
    public static final String URL_HELPER = BASE_URL + "/static/helper/index.html";
    // 联系我们
    public static final String URL_CONTACT_OWNER = BASE_URL + "/static/contact/index.html";
    // 孕期服务申请
    public static final String URL_CREATE_PROFILE = BASE_URL + "/static/tools/index.html";

    public static final String CLIENT_SHARE_CALLBACK = BASE_URL + "/client/user/share/callback";


    public static final String CLIENT_PROFILE_SAVE = BASE_URL + "/client/user/profile/create";
    /**
     * Profile read uses the bare /client/user/profile path, and create and update each append one
     * more segment to it.
     */
    public static final String CLIENT_PROFILE_INFO = BASE_URL + "/client/user/profile";
    public static final String CLIENT_PROFILE_UPDATE = BASE_URL + "/client/user/profile/update";
}
