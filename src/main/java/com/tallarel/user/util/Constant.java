package com.tallarel.user.util;

public class Constant {
    // 基础地址
    private static final String BASE_URL = "https://api.shop.example/appapi/";

    /**
     * This is a bare file name with no directory, so the caller decides where it lives. Every use
     * of this constant names the same file.
     */
    public static final String TMP_PATH = "clip_temp.jpg";

    //picture
    public static final String PIC_PATH_PRO = "http://img.shop.example";

    /**
     * 用户注册请求地址
     * 参数：用户手机号码,密码,手机验证码
     */
    public static final String USER_REGISTER = BASE_URL + "register/register_customer";
    /**
     * 将本机clientid发给服务器
     * 参数：用户ID, 本机clientid
     */
    public static final String GETUI_LOGIN = BASE_URL + "login/push_clientid";
    /**
     * 退出时通知服务器清除绑定关系
     * 参数：用户ID
     */
    public static final String GETUI_EXIT = BASE_URL + "login/quit_clientid";

    /**
     * 获取手机验证码
     * 参数:手机号码
     */
    public static final String VERIFY_CODE = BASE_URL + "register/sendMsg";
    /**
     * 用户登录请求地址
     * 参数：用户手机号码,密码
     */
    public static final String USER_LOGIN = BASE_URL + "login/do_login";
    /**
     * 用户快速登录请求地址
     * 参数：用户手机号码,手机验证码
     */
    public static final String USER_QUICK_LOGIN = BASE_URL + "login/do_fast_login";
    /**
     * 获取首页数据请求地址
     * 参数：用户id
     */
    public static final String HOME_PAGE = BASE_URL + "page/homepage";
    /**
     * 首页活动推荐加载更多数据
     * 参数：当前最大id
     */
    public static final String HOME_LOAD_MORE = BASE_URL + "page/goods_loading";
    /**
     * 获取首页消息和到货通知数据
     * 参数:用户id
     */
    public static final String NOTIFY_DETAIL_PAGE = BASE_URL + "page/wremind";

    /**
     * 获取推送消息
     * 参数:用户id
     */
    public static final String PUSH_MESSAGE = BASE_URL + "push/pushinfo";

    /**
     * 推送消息加载更多数据
     * 参数：当前最大id
     */
    public static final String PUSH_LOAD_MORE = BASE_URL + "push/pushinfo_loading";

    /**
     * 删除消息
     */
    public static final String PUSH_DELETE = BASE_URL + "push/pushinfo_delete";

    /**
     * 获取积分商品分页数据
     */
    public static final String JIFEN_PAGE = BASE_URL + "goods_integral/goods";
    /**
     * 获取积分商品分页数据
     * 参数：当前最大id
     */
    public static final String JIFEN_LOAD_MORE = BASE_URL + "goods_integral/goods_loading";

    /**
     * 获取积分商品尺码和价格列表
     * 参数 商品id
     */
    public static final String JIFEN_SPEC_SELECT = BASE_URL + "goods_integral/goods_size";
    /**
     * 获取积分商品具体规格
     * 参数 商品id，尺码
     */
    public static final String JIFEN_SPEC_GOOD = BASE_URL + "goods_integral/size_detail";
    /**
     * 获取积分商品图文详情
     * 参数 商品id
     */
    public static final String JIFEN_DETAIL_WEB = BASE_URL + "goods_integral/goods_web";
    /**
     * 获取积分商品具体信息
     * 参数 商品id
     */
    public static final String JIFEN_DETAIL = BASE_URL + "goods_integral/goods_detail";

    /**
     * 获取推广卡信息
     * 参数 用户id
     */
    public static final String MY_CAMPAIGN_CARD = BASE_URL + "propaganda/extend";

    /**
     * 获取会员信息
     * 参数 用户id
     */
    public static final String MY_MEMBER = BASE_URL + "propaganda/member";
    /**
     * 获取佣金信息
     * 参数 用户id
     */
    public static final String COMMISSION_SHOW = BASE_URL + "propaganda/commission";
    /**
     * 获取提现记录信息
     * 参数 用户id
     */
    public static final String WITHDRAW_RECORD = BASE_URL + "card/money_show";
    /**
     * 获取提现记录加载更多
     * 参数 用户id，当前最大id
     */
    public static final String WITHDRAW_LOAD_MORE = BASE_URL + "card/money_loading";
    /**
     * 佣金明细 路由地址
     */
    public static final String COMMISSION_LOAD_MORE = BASE_URL + "propaganda/commission_list";
    /**
     * 佣金信息提现
     * 参数 用户id，提现金额，提现卡号id
     */
    public static final String COMMISSION_WITHDRAW = BASE_URL + "card/card_money";


    /**
     * 获取个人充值记录信息
     * 参数 用户id
     */
    public static final String PERSONAL_RECHARGE = BASE_URL + "rechange_order/orders";
    /**
     * 获取充值记录加载更多
     * 参数 用户id,当前最大id
     */
    public static final String BILL_LOAD_MORE = BASE_URL + "rechange_order/rechange_loading";

    /**
     * 获取账单信息
     * 参数 用户id
     */
    public static final String BILL_RECORD = BASE_URL + "rechange_order/rechangeinfo";

    /**
     * 获取个人信息
     * 参数 用户id
     */
    public static final String PERSONAL_INFO = BASE_URL + "person/personinfo";
    /**
     * 修改个人昵称
     * 参数 用户id ，用户新昵称
     */
    public static final String SET_NICKNAME_EDIT = BASE_URL + "person/change_name";
    /**
     * 提交实名认证
     * 参数 用户id
     */
    public static final String SET_CERTIFY_SUBMIT = BASE_URL + "person/sure_person";
    /**
     * 获取实名认证结果
     * 参数 用户id
     */
    public static final String SET_CERTIFY_RESULT = BASE_URL + "person/do_sure";
    /**
     * 修改个人信息中的头像
     * 参数 用户id
     */
    public static final String PORTRAIT_UPDATE = BASE_URL + "person/updateheadimg";
    /**
     * 获取用户昵称和头像
     * 参数：用户id
     */
    public static final String RC_PERSONAL_INFO = BASE_URL + "person/userunameandheadimg";

    /**
     * 绑定账号的手机号
     */
    public static final String BIND_ACCOUNT_NUMBER = "number";

    /**
     * 获取评论列表
     * 参数 用户id，当前最大评论id
     */
    public static final String COMMENT_LIST = BASE_URL + "comment/comment_list";
    /**
     * 添加评论
     * 用户id，评论id
     */
    public static final String COMMENT_ADD = BASE_URL + "comment/add_comment";
    /**
     * 评论加载更多
     * 参数，用户点赞id，当前最大id
     */
    public static final String COMMENT_LOAD_MORE = BASE_URL + "comment/comment_loading";


    /**
     * 获取首页发现新闻
     * 参数：用户登录id
     */
    public static final String DISCOVER_NEWS_SHOW = BASE_URL + "discover/discover_show";
    /**
     * 获取首页发现新闻
     * 参数：最大发现新闻id、用户登录id
     */
    public static final String DISCOVER_LOAD_MORE = BASE_URL + "discover/discover_loading";
    /**
     * 获取首页发现详情
     * 参数：发现id
     */
    public static final String DISCOVER_NEWS_DETAIL = BASE_URL + "discover/get_info";
    /**
     * 获取首页发现附近门店
     * 参数：当前所在城市、群萌id
     */
    public static final String DISCOVER_LOCAL_SHOP = BASE_URL + "discover/shop_show";


    /**
     * 获取用户自己的收藏列表
     * 参数：用户id（全局端口）
     */
    public static final String COLLECT_SHOW = BASE_URL + "collect/collect_list";
    /**
     * 收藏列表加载更多
     * 参数：当前最大id，用户id（全局端口）
     */
    public static final String COLLECT_LOAD_MORE = BASE_URL + "collect/comment_loading";
    /**
     * 添加收藏
     * 参数：用户id，收藏对象id
     */
    public static final String COLLECT_ADD = BASE_URL + "collect/add_collect";
    /**
     * 取消收藏
     * 参数：用户id，收藏对象id
     */
    public static final String COLLECT_CANCEL = BASE_URL + "collect/delete_collect";
    /**
     * 获取U币商品分类
     */
    public static final String QMBI_CLASSIFY = BASE_URL + "goods_gold/goods_cate";
    /**
     * 获取U币商品分类下的商品筛选条件取决于分类
     * 参数：分类id
     */
    public static final String QMBI_CLASSIFY_SELECT = BASE_URL + "goods_gold/goods_gs_cate";
    /**
     * 获取Ubi商品分类下的所有商品，根据分类筛选条件和分类id确定
     */
    public static final String QMBI_CLASSIFY_GOOD = BASE_URL + "goods_gold/goods";
    /**
     * 获取Ubi商品分类下的加载更多的商品，根据分类筛选条件和分类id确定
     */
    public static final String QMBI_GOOD_LOAD_MORE = BASE_URL + "goods_gold/goods_loading";
    /**
     * 获取积分试穿下的所有商品
     * 参数：以下值通过键值对，我们按照是否存在调整积分商品，如果不存在默认为空字符串
     * (level 积分等级， 1,2,3,4,5,6,7)
     * (minInte  最小积分， 默认为0)
     * (maxInte  最大积分， 默认为20000)
     * (style 风格(卓萌酷炫甜美)，1，2，3，4)
     */
    public static final String SEARCH_GOOD = BASE_URL + "goods_integral/discover_goods";
    /**
     * 获取积分试穿下的所有商品的加载更多数据
     * 参数：当前最大id
     * (level 积分等级， 1,2,3,4,5,6,7)
     * (minInte  最小积分， 默认为0)
     * (maxInte  最大积分， 默认为20000)
     * (style 风格(卓萌酷炫甜美)，1，2，3，4)
     */
    public static final String SEARCH_LOAD_MORE = BASE_URL + "goods_integral/discover_loading";
    /**
     * 获取全国加盟店
     */
    public static final String ALLIANCE_MERCHANTS = BASE_URL + "league/league_show";

    /**
     * 品牌入驻提交请求 params     /params:token，user_id，phone，content
     */
    public static final String BAND_SETTLE_REQUEST = BASE_URL + "brand/do_add_brand";
    /**
     * 品牌入驻查询状态  params:token,userid
     */
    public static final String BAND_SETTLE_STATUS = BASE_URL + "brand/is_set";
    /**
     * 品牌入驻查询列表  params:token,userid
     */
    public static final String BAND_SETTLED = BASE_URL + "brand/brand_show";
    /**
     * 登录中
     */
    public static final String LOGINING = "logining";
    /**
     * 用户昵称
     */
    public static final String USER_NICKNAME = "nickname";
    /**
     * 用户密码
     */
    public static final String LOGIN_PASSWORD = "password";
    /**
     * 用户手机号
     */
    public static final String LOGIN_PHONE = "phone";
    /**
     * 识别码
     */
    public static final String USER_TOKEN = "user_token";
    /**
     * 用户id
     */
    public static final String USER_ID = "userid";
    /**
     * 当前定位城市
     */
    public static final String CURRENT_CITY = "city";
    /**
     * 当前定位城市地区
     */
    public static final String CURRENT_CITY_DISTRICT = "district";
    //financial credit
    /**
     * 添加银行卡
     * 参数 用户id，银行卡号、银行卡类型、卡属人、银行卡电话号码( /params: token,user_id, card，type，name，phone)
     */
    public static final String SET_CREDIT_ADD = BASE_URL + "card/add_card";
    /**
     * 修改银行卡
     * 参数 用户id，银行卡id、银行卡号、银行卡、新的卡属人，新的银行卡电话(/params: token,user_id,cardid,card，type，name，phone)
     */
    public static final String SET_CREDIT_EDIT = BASE_URL + "card/do_edit_card";
    /**
     * 获取银行卡信息
     * 参数 用户id( /params:user_id,token)
     */
    public static final String SET_BANK_CERDIT = BASE_URL + "card/card_show";
    /**
     * 删除银行卡
     * 参数 用户id，删除银行卡id，删除银行卡电话(/params: token,user_id,cardid，type，phone)
     */
    public static final String SET_CREDIT_DELETE = BASE_URL + "";
    /**
     * 修改密码
     * 参数 用户id
     */
    public static final String SET_PASSWORD_MODIFY = BASE_URL + "person/revisepassword";
    /**
     * 验证原手机后，输入新手机号，然后获取验证码
     * 参数 用户id
     */
    public static final String SET_PHONE_BIND2 = BASE_URL + "person/revisephone";
    /**
     * 绑定原手机
     * 参数 用户id
     */
    public static final String SET_PHONE_BIND = BASE_URL + "person/sure_password";
    /**
     * 忘记密码
     * 参数 用户手机，用户密码，验证码
     */
    public static final String USER_FORGET_PASSWORD = BASE_URL + "person/revisepassword_home";
    /**
     * 加载购物车
     * 参数 用户id
     */
    public static final String CART_LIST_SHOW = BASE_URL + "cart/person_cart";
    /**
     * 购物车商品修改数量
     * 参数 用户id
     */
    public static final String CART_NUM_MODIFY = BASE_URL + "cart/edit_cart";
    /**
     * 加载更多商品
     * 参数 用户id
     */
    public static final String CART_LOAD_MORE = BASE_URL + "cart/cart_loading";
    /**
     * 添加购物车
     * 参数 用户id
     */
    public static final String CART_ADD = BASE_URL + "cart/add_cart";
    /**
     * 删除购物车中的商品
     * 参数 用户id
     */
    public static final String CART_DELETE = BASE_URL + "cart/delete_cartlist";
    /**
     * 跳转至评论页面，判断是否从购物车中跳入
     * 参数为 从购物车跳转出去的
     */
    public static final String CART_BACK_IS_SHOW = "cart_back";
    /**
     * 获取我的订单
     * 参数为 用户id
     */
    public static final String ORDER_SHOW = BASE_URL + "goods_order/person_orders";
    /**
     * 加载更多的我的订单
     * 参数为 用户id,最大订单id
     */
    public static final String ORDER_LOAD_MORE = BASE_URL + "goods_order/orders_loading";
    /**
     * 确认收货
     * 参数为 用户id,订单id
     */
    public static final String ORDER_SURE_RECEIVE = BASE_URL + "goods_order/sure_order";
    /**
     * 订单退款
     * 参数为 用户id,订单id
     */
    public static final String ORDER_REFUND = BASE_URL + "goods_order/refund";
    /**
     * 订单删除
     * 参数为 用户id,订单id
     */
    public static final String ORDER_DELETE = BASE_URL + "goods_order/person_order_delete";
    /**
     * 删除用户收货地址
     * 参数为 用户id,地址id
     */
    public static final String RECEIPT_ADDRESS_DELETE = BASE_URL + "address/delete_address";
    /**
     * 编辑或修改用户收货地址
     * 参数为 用户id,地址id
     */
    public static final String RECEIPT_ADDRESS_EDIT = BASE_URL + "address/change_address";
    /**
     * 编辑默认收货地址
     * 参数为 用户id,地址id
     */
    public static final String RECEIPT_DEFAULT_ADDRESS_EDIT = BASE_URL + "address/address_default";
    /**
     * 实时获取收货地址
     * 参数为 用户id
     */
    public static final String RECEIPT_ADDRESS = BASE_URL + "address/get_address";
    /**
     * 第一次进入地址页获取默认的收货地址
     * 参数为 用户id
     */
    public static final String RECEIPT_ADDRESS_DEFAULT = BASE_URL + "address/get_address_default";
    /**
     * 添加收货地址
     * 参数为 用户id
     */
    public static final String RECEIPT_ADDRESS_ADD = BASE_URL + "address/add_address";
    /**
     * 判断用户是否未支付商品
     * 参数为 用户id
     */
    public static final String ORDER_PAY_JUDGE = BASE_URL + "goods_order/order_unpay";
    /**
     * 提交订单
     * 参数为 用户id,备注信息，商品总额，参与商品信息，邮费，收货地址信息，积分使用量，用户联系方式
     */
    public static final String ORDER_MANAGE_CENTER = BASE_URL + "goods_order/orders";
    /**
     * 计算邮费
     * 参数为 用户id
     */
    public static final String ORDER_POSTAGE = BASE_URL + "goods_order/postage";
    /**
     * 计算邮费
     * 参数为 用户id
     */
    public static final String ORDER_POSTAGE_DEFAULT = BASE_URL + "goods_order/default_postage";
    /**
     * 购买后进入订单详情
     * 参数为 订单id
     */
    public static final String ORDER_DETAIL = BASE_URL + "goods_order/order_detail";
    /**
     * 判断用户是否购买过该商品
     * 参数为 商品id
     */
    public static final String PANIC_HAS_BOUGHT = BASE_URL + "goods_buy/is_buy";
    /**
     * 加载抢购列表
     */
    public static final String PANIC_PAGE = BASE_URL + "goods_buy";
    /**
     * 获取抢购商品列表
     * 参数为 当前最大抢购排期
     */
    public static final String PANIC_LOAD_MORE = BASE_URL + "goods_buy/get_buy";
    /**
     * Integral purchase
     * 参数为 用户id ,备注信息，商品总额，参与商品信息，邮费，收获地址，积分消耗，我的联系方式
     */
    public static final String QMBI_PAY = BASE_URL + "goods_order/intergral_order";
    /**
     * 聊天token
     */
    public static final String CHAT_TOKEN = "chat_token";
    /**
     * 车险订单加载更多
     */
    public static final String AUTO_LOAD_MORE = BASE_URL + "carsafe_order/order_loading";
    /**
     * 群萌客服id
     */
    public static final String RONG_CUSTOM_SERVICE_ID = "YOUR_RONG_CUSTOM_SERVICE_ID";
    /**
     * 机动车险
     */
    public static final String AUTO_INSURANCE_ORDER = BASE_URL + "carsafe_order/orders";
    /***
     * 界面是否在登录
     */
    public static final String ISLOGIN = "islogin";
    /**
     * 没登陆
     */
    public static final String UNLOGIN = "unlogin";
}
