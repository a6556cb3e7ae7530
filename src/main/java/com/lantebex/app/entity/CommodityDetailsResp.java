/*
 * Carries the details of one commodity as text fields with get/set pairs, and implements
 * Serializable for Java object serialization. Prices, flags, score and the discount window are all
 * Strings, so the class neither converts nor checks them. Accessor names keep each field's own
 * spelling, underscores included, as in getShop_price.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

public class CommodityDetailsResp implements Serializable {
   /**
    * Fixed so that serialized instances stay readable after compatible field changes; removing it
    * would let the runtime derive a new identifier whenever the class shape changes.
    */
   private static final long serialVersionUID = 7691254283617360627L;


   private String id;

   private String name;

   private String brief;

   private String description;

   /**
    * 详情url
    */
   private String goodImgUrl;

   /**
    * 电话
    */
   private String shopTel;

   /**
    * Kept as text, so callers decide which string means on sale, and null is returned when it was
    * never set.
    */
   private String is_on_sale;

   /**
    * 分类id
    */
   private String category_id;

   /**
    * 现价
    */
   private String shop_price;

   /**
    * 商城价
    */
   private String customer_price;

   /**
    * 市场价格
    */
   private String market_price;

   /**
    * 打分
    */
   private String score;

   private String note;

   /**
    * Independent of cheap_price and the two cheap times: setting this flag sets none of the
    * others, and no code here keeps them in step.
    */
   private String is_cheap;

   /**
    * Like the shop, customer and market prices above, the discounted price is text, so any
    * arithmetic or comparison between them needs parsing first, and no relation between them is
    * checked here.
    */
   private String cheap_price;

   /**
    * Start and end times are plain strings with no order or format check, so deciding whether the
    * discount applies at a given moment is left to callers.
    */
   private String start_cheap_time;

   private String end_cheap_time;

   private String shopAddress;


   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getShopTel() {
      return shopTel;
   }

   public void setShopTel(String shopTel) {
      this.shopTel = shopTel;
   }

   public String getGoodImgUrl() {
      return goodImgUrl;
   }

   public void setGoodImgUrl(String goodImgUrl) {
      this.goodImgUrl = goodImgUrl;
   }

   public String getEnd_cheap_time() {
      return end_cheap_time;
   }

   public void setEnd_cheap_time(String end_cheap_time) {
      this.end_cheap_time = end_cheap_time;
   }

   public String getNote() {
      return note;
   }

   public void setNote(String note) {
      this.note = note;
   }

   public String getBrief() {
      return brief;
   }

   public void setBrief(String brief) {
      this.brief = brief;
   }

   public String getIs_cheap() {
      return is_cheap;
   }

   public void setIs_cheap(String is_cheap) {
      this.is_cheap = is_cheap;
   }

   public String getCheap_price() {
      return cheap_price;
   }

   public void setCheap_price(String cheap_price) {
      this.cheap_price = cheap_price;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getScore() {
      return score;
   }

   public void setScore(String score) {
      this.score = score;
   }

   public String getCategory_id() {
      return category_id;
   }

   public void setCategory_id(String category_id) {
      this.category_id = category_id;
   }

   public String getStart_cheap_time() {
      return start_cheap_time;
   }

   public void setStart_cheap_time(String start_cheap_time) {
      this.start_cheap_time = start_cheap_time;
   }

   public String getCustomer_price() {
      return customer_price;
   }

   public void setCustomer_price(String customer_price) {
      this.customer_price = customer_price;
   }

   public String getIs_on_sale() {
      return is_on_sale;
   }

   public void setIs_on_sale(String is_on_sale) {
      this.is_on_sale = is_on_sale;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getShopAddress() {
      return shopAddress;
   }

   public void setShopAddress(String shopAddress) {
      this.shopAddress = shopAddress;
   }

   public String getShop_price() {
      return shop_price;
   }

   public void setShop_price(String shop_price) {
      this.shop_price = shop_price;
   }

   public String getMarket_price() {
      return market_price;
   }

   public void setMarket_price(String market_price) {
      this.market_price = market_price;
   }
}
