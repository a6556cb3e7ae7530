/*
 * Holds one investment option as text amounts and rates, a month count, a numeric earnings total
 * and a selection flag. It implements Parcelable so it can be passed between Android components.
 * writeToParcel flattens every field in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two lists must change together.
 */
package com.lantebex.app.entity.caldavo;

import android.os.Parcel;
import android.os.Parcelable;

public class InvestmentTypeEntity implements Parcelable{
    private String title;
    private int id;
    private String instruction;//说明
    private String communityRate;//社区分成比
    private String investMoney;//金额
    private String earnings;//收益（保本收益、投资收益）
    private int month;
    private double earningsTotal;//收益合计
    private String mitigateStartTime;//减息开始时间
    private String mitigateEndTime;//减息结束时间

    /**
     * Carried through the parcel too, so a selection made before passing the object survives on
     * the receiving side.
     */
    private boolean selected;
    /**
     * Leaves every field at its default: strings null, id and month 0, earningsTotal 0.0 and
     * selected false.
     */
    public InvestmentTypeEntity(){

    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCommunityRate() {
        return communityRate;
    }

    public void setCommunityRate(String communityRate) {
        this.communityRate = communityRate;
    }

    public String getInvestMoney() {
        return investMoney;
    }

    public void setInvestMoney(String investMoney) {
        this.investMoney = investMoney;
    }

    public String getEarnings() {
        return earnings;
    }

    public void setEarnings(String earnings) {
        this.earnings = earnings;
    }

    public double getEarningsTotal() {
        return earningsTotal;
    }

    public void setEarningsTotal(double earningsTotal) {
        this.earningsTotal = earningsTotal;
    }

    public String getMitigateStartTime() {
        return mitigateStartTime;
    }

    public void setMitigateStartTime(String mitigateStartTime) {
        this.mitigateStartTime = mitigateStartTime;
    }

    public String getMitigateEndTime() {
        return mitigateEndTime;
    }

    public void setMitigateEndTime(String mitigateEndTime) {
        this.mitigateEndTime = mitigateEndTime;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeInt(id);
        parcel.writeString(instruction);
        parcel.writeString(communityRate);
        parcel.writeString(investMoney);
        parcel.writeString(earnings);
        parcel.writeInt(month);
        parcel.writeDouble(earningsTotal);
        parcel.writeString(mitigateStartTime);
        parcel.writeString(mitigateEndTime);
        // The flag goes out as one byte, 1 for true and 0 for false, matching the readByte check
        // in the constructor.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    private InvestmentTypeEntity(Parcel p){
        title = p.readString();
        id = p.readInt();
        instruction = p.readString();
        communityRate = p.readString();
        investMoney = p.readString();
        earnings = p.readString();
        month = p.readInt();
        earningsTotal = p.readDouble();
        mitigateStartTime = p.readString();
        mitigateEndTime = p.readString();
        // Any non-zero byte reads as true, so the 1 written above becomes true and 0 becomes
        // false.
        selected = p.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel, and
     * unmarshalling fails without it.
     */
    public static final Creator<InvestmentTypeEntity> CREATOR = new Creator<InvestmentTypeEntity>() {

        @Override
        public InvestmentTypeEntity createFromParcel(Parcel p) {
            return new InvestmentTypeEntity(p);
        }

        @Override
        public InvestmentTypeEntity[] newArray(int i) {
            // Returns an array of length i whose slots are all null.
            return new InvestmentTypeEntity[i];
        }
    };

}
