/*
 * Holds one card entry as plain text fields behind get/set pairs, and implements Serializable so
 * an instance can be written through Java object serialization. It does no parsing, validation or
 * conversion, so every value comes back exactly as it was set, and an unset field reads as null.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

public class CardListResp implements Serializable{
   /**
    * Pinned so that Java serialization keeps accepting previously written instances after
    * compatible changes, such as adding a field. Without it the identifier is computed from the
    * class shape, and an edit could make older streams fail to load with InvalidClassException.
    */
   private static final long serialVersionUID = -4736125624902701782L;

   private String id;
   private String cardid;
   private String tcid;
   private String cid;
   private String clientname;
   private String cardname;
   private String cardnum;
   private String barcodeurl;
   private String cardtype;
   /**
    * Discounts, amounts and points are kept as String, so callers parse them themselves and must
    * handle null or non-numeric text; nothing here checks a format.
    */
   private String discounts;
   private String amounts;
   private String points;
   private String extra;
   /**
    * Time values are plain strings; nothing here fixes a format or checks that expiry comes after
    * creation.
    */
   private String expriationtime;
   private String creationtime;
   private String bid;
   private String bizmemo;
   private String frontimageurl;
   private String backimageurl;
   /**
    * Separate from cardtype: setting one leaves the other unchanged, and no code here keeps the
    * two consistent.
    */
   private String cardtypes;
   private String updatetimes;
   /**
    * Kept as a String rather than a boolean, so null, empty and any other text are all possible,
    * and callers decide which value counts as a favourite.
    */
   private String isfav;
   public String getCardtype() {
      return cardtype;
   }
   public void setCardtype(String cardtype) {
      this.cardtype = cardtype;
   }
   public String getExtra() {
      return extra;
   }
   public void setExtra(String extra) {
      this.extra = extra;
   }
   public String getCardid() {
      return cardid;
   }
   public void setCardid(String cardid) {
      this.cardid = cardid;
   }
   public String getTcid() {
      return tcid;
   }
   public void setTcid(String tcid) {
      this.tcid = tcid;
   }
   public String getCid() {
      return cid;
   }
   public void setCid(String cid) {
      this.cid = cid;
   }
   public String getClientname() {
      return clientname;
   }
   public void setClientname(String clientname) {
      this.clientname = clientname;
   }
   public String getCardnum() {
      return cardnum;
   }
   public void setCardnum(String cardnum) {
      this.cardnum = cardnum;
   }
   public String getBarcodeurl() {
      return barcodeurl;
   }
   public void setBarcodeurl(String barcodeurl) {
      this.barcodeurl = barcodeurl;
   }
   public String getDiscounts() {
      return discounts;
   }
   public void setDiscounts(String discounts) {
      this.discounts = discounts;
   }
   public String getAmounts() {
      return amounts;
   }
   public void setAmounts(String amounts) {
      this.amounts = amounts;
   }
   public String getExpriationtime() {
      return expriationtime;
   }
   public void setExpriationtime(String expriationtime) {
      this.expriationtime = expriationtime;
   }
   public String getPoints() {
      return points;
   }
   public void setPoints(String points) {
      this.points = points;
   }
   public String getCreationtime() {
      return creationtime;
   }
   public void setCreationtime(String creationtime) {
      this.creationtime = creationtime;
   }
   public String getBid() {
      return bid;
   }
   public void setBid(String bid) {
      this.bid = bid;
   }
   public String getBizmemo() {
      return bizmemo;
   }
   public void setBizmemo(String bizmemo) {
      this.bizmemo = bizmemo;
   }
   public String getCardname() {
      return cardname;
   }
   public void setCardname(String cardname) {
      this.cardname = cardname;
   }
   public String getFrontimageurl() {
      return frontimageurl;
   }
   public void setFrontimageurl(String frontimageurl) {
      this.frontimageurl = frontimageurl;
   }
   public String getBackimageurl() {
      return backimageurl;
   }
   public void setBackimageurl(String backimageurl) {
      this.backimageurl = backimageurl;
   }
   public String getCardtypes() {
      return cardtypes;
   }
   public void setCardtypes(String cardtypes) {
      this.cardtypes = cardtypes;
   }
   public String getId() {
      return id;
   }
   public void setId(String id) {
      this.id = id;
   }
   public String getUpdatetimes() {
      return updatetimes;
   }
   public void setUpdatetimes(String updatetimes) {
      this.updatetimes = updatetimes;
   }
   public String getIsfav() {
      return isfav;
   }
   public void setIsfav(String isfav) {
      this.isfav = isfav;
   }


}
