/*
 * Holds one report record as string-valued patient, origin, routing and identity fields plus a
 * nested ReportMongo body. Its getters and setters store and return values as given. The one
 * getter that changes its value is getLevel, which substitutes "0" for an empty level, so code
 * reading through it gets a default while the field itself may stay null. toString builds a
 * one-line summary that starts with the id inherited from Entity and reads fields directly rather
 * than through getters. No field depends on another, so setters can be called in any order.
 */
package com.belretro.im.imapp.bean;

import com.belretro.im.imapp.util.StringUtils;

public class ReportMongoDTO extends Entity{
	private String category; //1、safety（患者心跳安全）  2、challenge（患者运动心率）
	private String invalid; //Y 表示作废
	private String pid; //用户序列ID 
	private String username;  //用户姓名
	/**
	 * This code, like gender, level and invalid, is kept as a string, so checks must compare
	 * against string values such as "0" or "Y", not numbers.
	 */
	private String inputcode;//患者录入标识 0：后台录入报告 1：患者扫码绑定自己报告  2:主治医生后台录入报告 3：副主任医生后台录入报告 4：主任医生后台录入报告
	private String gender; //1:男  2：女
	private String age; //年龄
	/**
	 * height and weight are boxed Doubles that stay null until set, whereas random is a primitive
	 * double that reads 0.0 when never set.
	 */
	private Double height;
	private Double weight;
	private String patientno; //患者编号
	private String idcard; //身份证号
	private String mobile;  //电话号码
	private String dateofbirth;  //出生日期
	private String level; //0 （普通报告）------1（危急报告）
	private String fromorgid;  //消息来源机构ID
	private String fromorgname;
	private String msgto; //消息去向
	private String msgtoanalysts; //消息去向申请给哪个医生
	private String inpno;//住院号
	private String dept;//所属科室
	private String fromdept;//来源科室
	private String bedno; //床号
	private String applyid;
	private String applyno;
	private String sourcemsgid; //原始报告ID
	private String reportid; //执行报告ID
	private String signimgurl;//电子签章地址
	private String toorgidcheck;//申诉机构
	private String devtype;//设备类型
	private double random;
	private String md5; //MD5特征标识
	private String parentorgid;  //三级医院财务id
	private String parentorgname; //最终三级医院机构名称
	private String createuser;//报告录入者
	/**
	 * Nothing in this class creates the nested report, so getReport returns null until setReport
	 * supplies one.
	 */
	private ReportMongo report;

	/**
	 * Returns "0" whenever StringUtils.isEmpty judges the stored level empty, so a null level
	 * reads as "0" while "1" comes back unchanged; setLevel stores whatever it gets, including
	 * null.
	 */
	public String getLevel() {
		return StringUtils.isEmpty(level) ? "0" : level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	public String getInvalid() {
		return invalid;
	}
	public void setInvalid(String invalid) {
		this.invalid = invalid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getInputcode() {
		return inputcode;
	}
	public void setInputcode(String inputcode) {
		this.inputcode = inputcode;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public Double getHeight() {
		return height;
	}
	public void setHeight(Double height) {
		this.height = height;
	}
	public Double getWeight() {
		return weight;
	}
	public void setWeight(Double weight) {
		this.weight = weight;
	}
	public String getPatientno() {
		return patientno;
	}
	public void setPatientno(String patientno) {
		this.patientno = patientno;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getDateofbirth() {
		return dateofbirth;
	}
	public void setDateofbirth(String dateofbirth) {
		this.dateofbirth = dateofbirth;
	}
	public String getFromorgid() {
		return fromorgid;
	}
	public void setFromorgid(String fromorgid) {
		this.fromorgid = fromorgid;
	}
	public String getFromorgname() {
		return fromorgname;
	}
	public void setFromorgname(String fromorgname) {
		this.fromorgname = fromorgname;
	}
	public String getMsgto() {
		return msgto;
	}
	public void setMsgto(String msgto) {
		this.msgto = msgto;
	}
	public String getMsgtoanalysts() {
		return msgtoanalysts;
	}
	public void setMsgtoanalysts(String msgtoanalysts) {
		this.msgtoanalysts = msgtoanalysts;
	}
	public String getInpno() {
		return inpno;
	}
	public void setInpno(String inpno) {
		this.inpno = inpno;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getBedno() {
		return bedno;
	}
	public void setBedno(String bedno) {
		this.bedno = bedno;
	}
	public String getApplyid() {
		return applyid;
	}
	public void setApplyid(String applyid) {
		this.applyid = applyid;
	}
	public String getApplyno() {
		return applyno;
	}
	public void setApplyno(String applyno) {
		this.applyno = applyno;
	}
	public String getSourcemsgid() {
		return sourcemsgid;
	}
	public void setSourcemsgid(String sourcemsgid) {
		this.sourcemsgid = sourcemsgid;
	}
	public String getReportid() {
		return reportid;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
	}
	public double getRandom() {
		return random;
	}
	public void setRandom(double random) {
		this.random = random;
	}
	public ReportMongo getReport() {
		return report;
	}
	public void setReport(ReportMongo report) {
		this.report = report;
	}
	public String getFromdept() {
		return fromdept;
	}
	public void setFromdept(String fromdept) {
		this.fromdept = fromdept;
	}
	public String getSignimgurl() {
		return signimgurl;
	}
	public void setSignimgurl(String signimgurl) {
		this.signimgurl = signimgurl;
	}
	public String getToorgidcheck() {
		return toorgidcheck;
	}
	public void setToorgidcheck(String toorgidcheck) {
		this.toorgidcheck = toorgidcheck;
	}
	public String getCreateuser() {
		return createuser;
	}
	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
	/**
	 * Lists id and most fields but leaves out signimgurl, toorgidcheck, devtype, md5, parentorgid,
	 * parentorgname and createuser. level is read from the field, so an unset level prints as
	 * "null" even though getLevel would give "0".
	 */
	@Override
	public String toString() {
		// String concatenation turns null fields into the text "null" and adds the nested report
		// through its own toString, so unset fields alone do not make this throw.
		return "ReportMongoDTO [id=" + id + ", category=" + category
				+ ", invalid=" + invalid + ", pid=" + pid + ", username="
				+ username + ", inputcode=" + inputcode + ", gender=" + gender
				+ ", age=" + age + ", height=" + height + ", weight=" + weight
				+ ", patientno=" + patientno + ", idcard=" + idcard
				+ ", mobile=" + mobile + ", dateofbirth=" + dateofbirth
				+ ", fromorgid=" + fromorgid + ", fromorgname=" + fromorgname
				+ ", msgto=" + msgto + ", msgtoanalysts=" + msgtoanalysts
				+ ", inpno=" + inpno + ", dept=" + dept + ", fromdept="
				+ fromdept + ", bedno=" + bedno + ", level=" + level
				+ ", applyid=" + applyid + ", applyno=" + applyno
				+ ", sourcemsgid=" + sourcemsgid + ", reportid=" + reportid
				+ ", random=" + random + ", report=" + report + "]";
	}
	
	/**
	 * These accessors, like those for devtype and md5 below, belong to fields that toString leaves
	 * out, so their values never show up in its summary.
	 */
	public String getParentorgid() {
		return parentorgid;
	}
	public void setParentorgid(String parentorgid) {
		this.parentorgid = parentorgid;
	}
	public String getParentorgname() {
		return parentorgname;
	}
	public void setParentorgname(String parentorgname) {
		this.parentorgname = parentorgname;
	}
	public String getDevtype() {
		return devtype;
	}
	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
