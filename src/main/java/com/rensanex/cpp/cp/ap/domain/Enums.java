/*
 * Groups the app's enumerations as nested types of one holder class. Each enum stores one extra
 * value per constant, fixed in a private constructor and read back through getValue(). For most
 * enums that value is a Chinese display label; for some it is a lowercase code string; PropType,
 * AwardStatus and GameState hold ints. Because the value is stored separately, getValue() stays
 * the same if constants are reordered, while ordinal() would change.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 枚举类
 * 
 */
public class Enums
{
	
	
    /** 
     * PreferenceType 文件属性 
     */      
    public enum PreferenceType
    {
        /**
         * Constants named Boolean, String and so on are fields of this enum, so the String in the
         * field declaration below still resolves to java.lang.String.
         */
        Boolean("布尔型"),         
        String("字符串型"),  
        Int("整型"), 
        Float("浮点型"), 
        Long("长整型");  
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private PreferenceType( String value ){ svalue = value; }     		
    }
    
    /** 
     * 偏好设置键
     */      
    public enum PreferenceKeys
    {
    	/**
    	 * valueOf looks up constants by name and is case-sensitive, so Sys_DeviceID and
    	 * Sys_DeviceId below are two separate keys.
    	 */
    	User_DefaultTemplate("默认稿签"),
    	Sys_CurrentUser("当前用户"),  
    	Sys_CurrentPassword("当前用户密码"),
        Sys_SystemVersion("当前系统版本"), 
        Sys_DeviceID("当前设备ID"),
        Sys_NetStatus("当前网络状态"),
        Sys_LoginType("当前登录方式"),
        Sys_BaseData("更新基础数据"),
        Sys_VersionUp("系统版本升级"),
        Sys_CleanData("清除数据"),
        Sys_CurrentServer("当前服务器"),
        Sys_LoginServer("登录服务器"),
        Sys_VersionLowest("当前最低版本要求"),
        Sys_VersionCurrent("当前最新版本"),
        Sys_rememberAccount("记住账号"),
        Sys_LastLoginUserName("上次登录的用户名"),
        Sys_LastLoginPassword("上次登录的用户密码"),
        Sys_DeviceId("设备标识"),
        Sys_IsAutoLogin("是否自动登录"),
        Sys_LastSystemVersion("上次系统版本"),
        Sys_LastSystemCode("上次系统版本号"),
        User_FileBlockSize("文件上传分块大小"), 
        User_AutoSaveInterval("稿件自动保存时间设置"), 
        User_ManuscriptSendPolicy("稿件发送策略"),
        User_FailurePolicy("稿件发送失败策略"),    
        User_SendByWifi("稿件发送wifi模式"),    
        User_MessageTime("最后取出消息时间"),  
        User_SavePassword("保存用户密码"),  
        User_LoginToken("保存用户登录Session"),  
        User_status("用户状态"), 
        MoponCityName("中影当前城市名称"),
        MoponCityNo("中影当前城市编号"),
        KouCityName("扣电影当前城市名称"),
        KouCityNo("抠电影当前城市编号"),
        First_Setup("第一次使用");
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private PreferenceKeys( String value ){ svalue = value; }     	
    }
    
    /** 
     * 用户操作类型枚举 
     */      
    public enum OperationType
    {
    	/**
    	 * None is a real constant, so the absence of an operation is a value rather than null.
    	 */
    	Add("添加"), 
        Update("更新"),
        Delete("删除"),	
        View("查看"),
        None("无");  
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private OperationType( String value ){ svalue = value; }     		
    }
    
    /** 
     * 日志类型枚举 
     */      
    public enum LogType
    {        
    	/**
    	 * This constant shares its name with java.lang.System. Inside this enum, an unqualified
    	 * System used in an expression refers to the constant, not the class.
    	 */
    	System("系统日志"), 
        Operation("用户操作日志"); 
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private LogType( String value ){ svalue = value; }     		

    }
    
    /** 
     * 由谁启动的dopost方法  
     */      
    public enum DoPostType 
    {        
    	Initial("初次连接"), 
        Login("登陆"), 
        Normal("其他"); 
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private DoPostType( String value ){ svalue = value; }     		
    }
    
    /** 
     * 各个频道界面的信息列表是怎样的栏目名称
     */      
    public enum ColumnType 
    {        
    	/**
    	 * The order here sets ordinal() and the order of values(), so Latest comes before Hot in
    	 * any iteration over values().
    	 */
    	Latest("即将上映"), 
    	Hot("正在上映"), 
        Classic("精选"), 
        News("资讯"), 
        Advertisement("强力推荐"), 
        Info("信息分享"); 
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private ColumnType( String value ){ svalue = value; }     		
    }
    
    /** 
     * 网络状况
     */      
    public enum NetStatus 
    {        
    	Disable("不可用"), 
    	WIFI("WIFI可用"), 
    	MOBILE("手机网络可用"); 
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private NetStatus( String value ){ svalue = value; }     		
    }

    
    /** 
     * 道具种类
     */      
    public enum PropType
    {        
    	/**
    	 * Each int equals the constant's ordinal, 0 through 4. Inserting a constant in the middle
    	 * shifts ordinal() but not getValue(), so the two would stop agreeing.
    	 */
    	Restart(0), 
    	Look(1), 
        Fire(2),
        Heart(3),
        Yellow(4);
        private final int svalue;
        public int getValue() { return this.svalue;} 
        private PropType( int value ){ svalue = value; }     		
    }
    
    
    /** 
     * 新闻类型 
     */      
    public enum NewsType 
    {        
    	/**
    	 * The values are Chinese labels, not the lowercase names. AttachmentType below uses the
    	 * names themselves as values.
    	 */
    	text("文字"), 
        pic("图片"),
        video("视频"),
        audio("音频");
        private final String type;
        public String getValue() { return this.type;} 
        private NewsType( String value ){ type = value; }     		
    }
    
    /** 
     * 附件类型 
     */      
    public enum AttachmentType 
    {        
    	/**
    	 * Each value equals name(), so getValue() and name() give the same string; for example,
    	 * zip gives zip.
    	 */
    	zip("zip"), //zip压缩包
        pic("pic"),  //图片
        video("video"), //视频
        audio("audio"), //音频
        txt("txt"); //文字
        private final String type;
        public String getValue() { return this.type;} 
        private AttachmentType( String value ){ type = value; }     		
    }
    
    /** 
     * 奖品类型 
     */      
    public enum AwardType 
    {        
    	/**
    	 * Here too each value equals the constant's name.
    	 */
    	code("code"), 
    	coin("coin"), 
        matter("matter"); 
        private final String type;
        public String getValue() { return this.type;} 
        private AwardType( String value ){ type = value; }     		
    }
    
    /** 
     * 道具领取类型 
     */      
    public enum ToolsType 
    {        
    	/**
    	 * The values equal the constant names; for example, extendtime gives extendtime.
    	 */
    	login("login"),  //登录奖励
        life("life"),    //挑战结束后生命值为0
        scope("scope"),  //开启和关闭
        extendtime("extendtime"),//增加游戏时间
        lighting("lighting"),//去除三个格子
        refreash("refreash"),//刷新格子
        bomb("bomb"),//大炸弹
        coin("coin"); //抠电影币
        private final String type;
        public String getValue() { return this.type;} 
        private ToolsType( String value ){ type = value; }     		
    }
    
    /** 
     * 用户分享类型 
     */      
    public enum ShareType 
    {        
    	/**
    	 * The values are the constant names in lowercase: Webpage gives webpage and Image2 gives
    	 * image2. Passing getValue() to valueOf therefore throws IllegalArgumentException.
    	 */
    	Webpage("webpage"), 
    	Image("image"),
        Text("text"),
        File("file"),
        Image2("image2");
        private final String type;
        public String getValue() { return this.type;} 
        private ShareType( String value ){ type = value; }     		
    }
    
    /** 
     * 在线选座渠道 
     */      
    public enum SeatOnLineType 
    {        
    	/**
    	 * getValue() returns the display label, not the constant name.
    	 */
    	Mopon("中影票务通"), 
    	MaiZuo("卖座网"),
        KouTicket("抠电影");
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private SeatOnLineType( String value ){ svalue = value; }     		
    }
    
        
    /** 
     * 分享网站名称 
     */      
    public enum ShareSiteName
    {        
    	/**
    	 * Account keeps one of these per instance.
    	 */
    	SinaWeibo("新浪微博"), 
    	TencentWeibo("腾讯微博"),
        Kaixin("开心网"),
        Renren("人人网");
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private ShareSiteName( String value ){ svalue = value; }     		
    }
    
    
    /** 
     * 中奖状态 
     */      
    public enum AwardStatus
    {        
    	/**
    	 * Values 0 to 4 match the ordinals, with NoPrize as 0. No lookup from an int back to a
    	 * constant is defined here, so values() must be scanned comparing getValue().
    	 */
    	NoPrize(0), 
    	UnReceive(1),
        Received(2),
        Overtime(3),
        InEngaged(4);
        private final int svalue;
        public int getValue() { return this.svalue;} 
        private AwardStatus( int value ){ svalue = value; }     		
    }
    
    
    /** 
     * 社交登录类型 
     */      
    public enum SocialType
    {        
    	/**
    	 * The values equal the names, all lowercase, so valueOf(getValue()) returns the same
    	 * constant.
    	 */
    	qq("qq"), 
    	weixin("weixin"),
        weibo("weibo");
        private final String svalue;
        public String getValue() { return this.svalue;} 
        private SocialType( String value ){ svalue = value; }     		
    }
    
    /** 
     * 游戏状态 
     */      
    public enum GameState
    {        
    	/**
    	 * online is 0 and offline is 1, matching their ordinals.
    	 */
    	online(0), 
    	offline(1);
        private final int type;
        public int getValue() { return this.type;} 
        private GameState( int value ){ type = value; }     		
    }
    
    /** 
     * 排序类型
     */      
    public enum OrderType
    {        
    	/**
    	 * The values equal the names. boxoffice is also a News column name in NewsDao, but the
    	 * release time column there is spelled releaseTime.
    	 */
    	releasetime("releasetime"), 
    	boxoffice("boxoffice");
        private final String type;
        public String getValue() { return this.type;} 
        private OrderType( String value ){ type = value; }     		
    }
}
