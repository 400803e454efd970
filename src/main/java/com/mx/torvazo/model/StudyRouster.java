/*
 * Carries one person's profile as a Serializable bean: display strings, a head image as bytes,
 * integer type, level and status, and a selection flag. The constructor fills nearly every string
 * with empty text and sets the defaults type 1, level 0, status 1, sex "Y" and focus "0", so most
 * getters return non-null text from the start. A few getters work out their result rather than
 * just returning the field: the nickname falls back to the jid, a null signature becomes empty
 * text, and the sex getter substitutes and stores "Y". Accessor names do not always match field
 * names, for example setNote for NOTE or setPublic_Type for publictype.
 */
package com.mx.torvazo.model;

import com.mx.torvazo.utils.Utils;

import java.io.Serializable;

public class StudyRouster implements Serializable {

    private String NOTE;
    private String headImageUrl;
    /**
     * Kept by reference: setHeadImage and getHeadImage pass the same array, so a caller that edits
     * it afterwards changes the stored image.
     */
    private byte[] byImage;
    private String FN;
    private String NICKNAME;
    private String signature;
    private String local;
    private String BDAY;

    private String sex;
    private String groupid;
    private String name;
    /**
     * Assigned only through setJid and null until then; getNickName returns it whenever NICKNAME
     * is empty.
     */
    private String jid;
    private int status = 1;
    private String phone;

    private String ROLE;

    private String pingying;

    private String DESC;
    private String ORGNAME;
    private String LOCALITY;
    private int type;
    private int level = 0;
    private boolean bSel;
    private String publictype;
    private String job_histor;
    private String research;
    private String focus;
    private String agent_usercode;
    private String agent_username;
    private String agent_userheadurl;
    private String idCardImgUrl;
    private String zigezhengImgUrl;

    /**
     * jid, agent_username and agent_userheadurl get no value here, so their getters return null
     * until they are set.
     */
    public StudyRouster(){
        this.NOTE = "";
        this.headImageUrl = "";
        this.byImage = null;
        this.FN = "";
        this.NICKNAME = "";
        this.signature ="";
        this.local = "";
        this.BDAY = "";
        this.sex = "Y";
        this.groupid = "";
        this.name = "";
        this.phone ="";
        this.status = 1;
        this.ROLE = "";
        this.pingying = "";
        this.DESC = "";
        this.ORGNAME = "";
        this.LOCALITY = "";
        this.type = 1;
        this.level = 0;
        this.bSel = false;
        this.publictype = "";
        this.job_histor = "";
        this.research = "";
        this.focus = "0";
        this.agent_usercode = "";
        this.idCardImgUrl = "";
        this.zigezhengImgUrl = "";

    }

    public void setNote(String note)
    {
        this.NOTE = note;
    }

    public String getNote()
    {
        return this.NOTE;
    }

    public void setHeadUrl(String url)
    {
        this.headImageUrl = url;
    }

    public String getHeadUrl()
    {
        return this.headImageUrl;
    }

    public void setHeadImage(byte[] data)
    {
        this.byImage = data;
    }

    public byte[] getHeadImage()
    {
        return this.byImage;
    }

    public void setFn(String value)
    {
        this.FN = value;
    }

    public String getFn()
    {
        return FN;
    }

    public void setNickName(String value)
    {
        this.NICKNAME = value;
    }

    /**
     * An empty or null nickname falls back to jid. For example, after setNickName("") and
     * setJid(x) this returns the analyzed form of x that setJid stored, and it returns null if
     * setJid was never called.
     */
    public String getNickName()
    {
        if ((NICKNAME == null) || (NICKNAME.length() == 0)) return jid;
        else return NICKNAME;
    }

    /**
     * No method in this class assigns pingying, so on a newly constructed object this returns the
     * empty text set in the constructor.
     */
    public String getPinying(){return pingying;}

    public void setSignature(String value)
    {
        this.signature = value;
    }

    /**
     * Maps a null signature to empty text, so callers get a usable string even after
     * setSignature(null).
     */
    public String getSignature()
    {
        return (this.signature == null) ? "" : this.signature;
    }

    public void setLocal(String value)
    {
        this.local = value;
    }

    public String getLocal()
    {
        return this.local;
    }

    public void setBDAY(String value)
    {
        this.BDAY = value;
    }

    public String getBDAY()
    {
        return this.BDAY;
    }

    public void setSex(String value)
    {
        this.sex = value;
    }

    /**
     * Repairs the field as a side effect: after setSex(null) or setSex(""), the first call stores
     * "Y" and returns it, and later calls return the stored value.
     */
    public String getSex()
    {
        if ((sex == null) || (sex.length() == 0))
            sex = "Y";
        return sex;
    }

    public void setGroupId(String value)
    {
        this.groupid = value;
    }

    public String getGroupId()
    {
        return groupid;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Stores the result of Utils.analyzeJid rather than the raw argument, so getJid can return
     * something different from what was passed in.
     */
    public void setJid(String value)
    {
        this.jid = Utils.analyzeJid(value);
    }

    public String getJid()
    {
        return jid;
    }

    public void setStatus(int value)
    {
        this.status = 1;
    }

    public int getStatus()
    {
        return status;
    }

    public void setPhone(String value)
    {
        this.phone = value;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setROLE(String value)
    {
        this.ROLE = value;
    }

    public String getROLE()
    {
        return this.ROLE;
    }

    public void setORGNAME(String value)
    {
        this.ORGNAME = value;
    }

    public String getORGNAME()
    {
        return this.ORGNAME;
    }

    public void setLOCALITY(String value)
    {
        this.LOCALITY = value;
    }

    public String getLOCALITY()
    {
        return this.LOCALITY;
    }

    public void setDESC(String desc)
    {
        this.DESC = desc;
    }

    public String getDESC()
    {
        return DESC;
    }

    public void setType(int value)
    {
        this.type = value;
    }

    public int getType()
    {
        return this.type;
    }

    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int value)
    {
        this.level = value;
    }

    public void setSel(boolean flag)
    {
        this.bSel = flag;
    }

    public boolean getSel()
    {
        return this.bSel;
    }

    public void setPublic_Type(String value)
    {
        this.publictype = value;
    }

    public String getPublicType()
    {
        return this.publictype;
    }

    public String getJob_histor() {
        return job_histor;
    }

    public void setJob_histor(String job_histor) {
        this.job_histor = job_histor;
    }

    public String getResearch() {
        return research;
    }

    public void setResearch(String research) {
        this.research = research;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getAgent_usercode() {
        return agent_usercode;
    }

    public void setAgent_usercode(String agent_usercode) {
        this.agent_usercode = agent_usercode;
    }

    /**
     * Starts as null, unlike agent_usercode, which the constructor sets to empty text.
     */
    public String getAgent_username() {
        return agent_username;
    }

    public void setAgent_username(String agent_username) {
        this.agent_username = agent_username;
    }

    public String getAgent_userheadurl() {
        return agent_userheadurl;
    }

    public void setAgent_userheadurl(String agent_userheadurl) {
        this.agent_userheadurl = agent_userheadurl;
    }

    /**
     * idCardImgUrl and zigezhengImgUrl both start as empty text from the constructor.
     */
    public String getIdCardImgUrl() {
        return idCardImgUrl;
    }
    public void setIdCardImgUrl(String idCardImgUrl) {
        this.idCardImgUrl = idCardImgUrl;
    }
    public String getZigezhengImgUrl() {
        return zigezhengImgUrl;
    }
    public void setZigezhengImgUrl(String zigezhengImgUrl) {
        this.zigezhengImgUrl = zigezhengImgUrl;
    }
}
