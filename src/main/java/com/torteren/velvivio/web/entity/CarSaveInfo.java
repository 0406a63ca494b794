/*
 * Holds one car's record: text fields start as "" and most int fields start at -1, so a field that
 * was never filled can be told apart from 0 or 1. Three flags (cin, invoice, dpp) and the examine
 * photos each keep a list of photo URL strings next to a CarImage. A matching ...ImageForString
 * method copies the first URL of a list into its CarImage. That copy happens only when the method
 * is called, so the list and the image can differ until then.
 */
package com.torteren.velvivio.web.entity;

import java.util.ArrayList;
import java.util.List;

public class CarSaveInfo {
    /**
     * Each flag name has an _UN_HAS constant equal to 0 and a _HAS constant equal to 1. No code in
     * this class compares the int fields against them.
     */
    public static final int CAR_CC_UN_HAS = 0;
    public static final int CAR_CIR_UN_HAS = 0;
    public static final int CAR_CIR_HAS = 1;
    public static final int CAR_INVOICE_HAS = 1;
    public static final int CAR_DPP_HAS = 1;
    public static final int CAR_CC_HAS = 1;
    public static final int CAR_MANUAL_UN_HAS = 0;
    public static final int CAR_INSURANCE_HAS = 1;
    public static final int CAR_DPP_UN_HAS = 0;
    public static final int CAR_INSURANCE_UN_HAS = 0;
    public static final int CAR_INVOICE_UN_HAS = 0;
    public static final int CAR_MANUAL_HAS = 1;

    /**
     * car_id has no initializer, so it starts at 0, while the other int fields start at -1.
     */
    int car_id;
    /**
     * Strings default to "" rather than null, so every String getter returns "" until its setter
     * runs.
     */
    String host_name="";
    String host_id="";
    String agent="";
    String phone="";
    String lp_num="";
    /**
     * -1 marks a value that has not been set. It is neither of the 0/1 constants above.
     */
    int transfer_num=-1;
    String vin="";
    String engine_num="";
    int key_num=-1;

    /**
     * The cin_photo list is filled through its setter. cin_photo_image gets a URL only when
     * setCin_photo_ImageForString runs.
     */
    int cin=-1;
    List<String> cin_photo = new ArrayList<>();
    CarImage cin_photo_image=new CarImage();
    /**
     * examine_photo has a list and a CarImage but no flag field of its own.
     */
    List<String> examine_photo = new ArrayList<>();
    CarImage examine_photo_image=new CarImage();

    int invoice=-1;
    List<String> invoice_photo = new ArrayList<>();
    CarImage invoice_photo_image=new CarImage();

    int dpp=-1;
    List<String> dpp_photo = new ArrayList<>();
    CarImage dpp_photo_image=new CarImage();

    /**
     * manual, cir and cc are flags with no photo list or image.
     */
    int manual=-1;
    int cir=-1;
    int cc=-1;

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getHost_id() {
        return host_id;
    }

    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLp_num() {
        return lp_num;
    }

    public void setLp_num(String lp_num) {
        this.lp_num = lp_num;
    }

    public int getTransfer_num() {
        return transfer_num;
    }

    public void setTransfer_num(int transfer_num) {
        this.transfer_num = transfer_num;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public int getKey_num() {
        return key_num;
    }

    public void setKey_num(int key_num) {
        this.key_num = key_num;
    }

    public int getCin() {
        return cin;
    }

    public void setCin(int cin) {
        this.cin = cin;
    }

    public List<String> getCin_photo() {
        return cin_photo;
    }

    /**
     * Replaces the list reference. setCin_photo_ImageForString reads whichever list is held when
     * it runs, so that list must not be null then, or the for-each loop throws.
     */
    public void setCin_photo(List<String> cin_photo) {
        this.cin_photo = cin_photo;
    }

    public List<String> getExamine_photo() {
        return examine_photo;
    }

    public void setExamine_photo(List<String> examine_photo) {
        this.examine_photo = examine_photo;
    }

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public List<String> getInvoice_photo() {
        return invoice_photo;
    }

    public void setInvoice_photo(List<String> invoice_photo) {
        this.invoice_photo = invoice_photo;
    }

    public int getDpp() {
        return dpp;
    }

    public void setDpp(int dpp) {
        this.dpp = dpp;
    }

    public List<String> getDpp_photo() {
        return dpp_photo;
    }

    public void setDpp_photo(List<String> dpp_photo) {
        this.dpp_photo = dpp_photo;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

    public int getCir() {
        return cir;
    }

    public void setCir(int cir) {
        this.cir = cir;
    }

    public int getCc() {
        return cc;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    public CarImage getCin_photo_image() {
        return cin_photo_image;
    }

    public void setCin_photo_image(CarImage cin_photo_image) {
        this.cin_photo_image = cin_photo_image;
    }
    /**
     * The break stops the loop after the first pass, so only the first URL is used. For example,
     * ["a","b"] sets the URL "a". An empty list leaves cin_photo_image unchanged.
     */
    public void setCin_photo_ImageForString(){
        for(String url:cin_photo){
            cin_photo_image.setImageUrl(url);
            break;
        }
    }
    public CarImage getExamine_photo_image() {
        return examine_photo_image;
    }

    public void setExamine_photo_image(CarImage examine_photo_image) {
        this.examine_photo_image = examine_photo_image;
    }
    /**
     * Same first-URL copy as for cin. An empty examine_photo leaves examine_photo_image as it was.
     */
    public void setExamine_photo_ImageForString(){
        for(String url:examine_photo){
            examine_photo_image.setImageUrl(url);
            break;
        }
    }
    public CarImage getInvoice_photo_image() {
        return invoice_photo_image;
    }

    public void setInvoice_photo_image(CarImage invoice_photo_image) {
        this.invoice_photo_image = invoice_photo_image;
    }
    /**
     * Copies only invoice_photo's first URL into invoice_photo_image. Nothing happens when the
     * list is empty.
     */
    public void setInvoice_photo_ImageForString(){
        for(String url:invoice_photo){
            invoice_photo_image.setImageUrl(url);
            break;
        }
    }
    public CarImage getDpp_photo_image() {
        return dpp_photo_image;
    }

    public void setDpp_photo_image(CarImage dpp_photo_image) {
        this.dpp_photo_image = dpp_photo_image;
    }
    /**
     * Copies only dpp_photo's first URL into dpp_photo_image. Nothing happens when the list is
     * empty.
     */
    public void setDpp_photo_imageForString(){
        for(String url:dpp_photo){
            dpp_photo_image.setImageUrl(url);
            break;
        }
    }
}
