/*
 * Holds the app's configuration lists and builds id-to-item maps from them so ids can be turned
 * into display names. initMap, or the single init method, must run after the lists are set and
 * before the city, part, color, level, sort and price name getters run. Those getters read maps
 * that stay null until built. The brand, series and model maps are created empty and only grow
 * through the add methods. Every name getter returns the item's name, or "" when the id is not in
 * its map.
 */
package com.torteren.velvivio.web.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigObj {

    /**
     * citys is also the fallback list returned by getCar_city and getNew_car_city.
     */
    List<ConfigItem> citys;
    List<CarBrandItem> cars;
    CarComponents parts;

    List<ConfigItem> color;
    List<ConfigItem> level;
    List<ConfigItem> sort;
    List<ConfigItem> price;

    /**
     * Starts as an empty Car_Check_Tip, so getCar_tip is non-null unless setCar_tip passes null.
     */
    Car_Check_Tip car_tip = new Car_Check_Tip();

    /**
     * cityMap and carCityMap are null until initCityMap runs with a non-null source list.
     */
    Map<Integer,ConfigItem> cityMap;
    List<ConfigItem> car_city;
    Map<Integer,ConfigItem> carCityMap;
    List<ConfigItem> new_car_city;
    /**
     * These three maps are created eagerly, so their name getters work before any add call.
     * Nothing in this class clears them.
     */
    Map<Integer,CarBrandItem> brandMap = new HashMap<>();
    Map<Integer,CarSeriesItem> seriesMap = new HashMap<>();
    Map<Integer,CarModelItem> modelsMap = new HashMap<>();

    /**
     * Each init method skips its work when its source list is null. The map then keeps its earlier
     * state: null on the first run, old contents on later runs.
     */
    public void initMap(){
        initCityMap();
        initPartsMap();
        initColorMap();
        initLevelMap();
        initSortMap();
        initPriceMap();
    }

    /**
     * Reuses an existing map by clearing it instead of replacing it. When two items share an id,
     * the later item in the list overwrites the earlier one.
     */
    public void initCityMap(){
        if(citys != null) {
            if ( cityMap==null)
                cityMap = new HashMap<>();
            else
                cityMap.clear();
            for (ConfigItem item : citys){
                cityMap.put(item.getId(), item);
            }
        }
        // Reads the raw car_city field, not getCar_city, so carCityMap gets no citys fallback when
        // car_city is null.
        if(car_city != null) {
            if ( carCityMap==null)
                carCityMap = new HashMap<>();
            else
                carCityMap.clear();
            for (ConfigItem item : car_city){
                carCityMap.put(item.getId(), item);
            }
        }
    }

    /**
     * Checks carCityMap before cityMap, so an id found in both returns the car_city name. Returns
     * "" if neither map holds the id. cityMap must already have been built by initCityMap.
     */
    public String getCityName(int id){
        ConfigItem item = carCityMap != null ? carCityMap.get(id) : null;
        if(item != null)
            return item.getName();
        item = cityMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    /**
     * Adds to what earlier calls stored. A repeated id replaces the earlier item, and a null list
     * throws in the loop.
     */
    public void addCarBrandMap(List<CarBrandItem> brands){
        for (CarBrandItem item : brands){
            brandMap.put(item.getId(), item);
        }
    }
    public void addCarSeriesMap(List<CarSeriesItem> series){
        for (CarSeriesItem item : series){
            seriesMap.put(item.getId(), item);
        }
    }

    public void addCarModelMap(List<CarModelItem> models){
        for (CarModelItem item : models){
            modelsMap.put(item.getId(), item);
        }
    }

    /**
     * Works before any add call because brandMap starts empty. An unknown id gives "".
     */
    public String getBrandName(int id){
        ConfigItem item = brandMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }
    public String getSeriesName(int id){
        ConfigItem item = seriesMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }
    public String getModelName(int id){
        ConfigItem item = modelsMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    /**
     * Builds four maps from the in, out, bone and control lists of parts. When parts is non-null,
     * each of those four lists must be non-null, because the loops iterate them.
     */
    public void initPartsMap(){
        if(parts!= null) {
            if (carComponentsInMap != null) {
                carComponentsInMap.clear();
            } else {
                carComponentsInMap = new HashMap<>();
            }
            for (ConfigItem item : parts.getIn()) {
                carComponentsInMap.put(item.getId(), item);
            }

            if (carComponentsOutMap != null) {
                carComponentsOutMap.clear();
            } else {
                carComponentsOutMap = new HashMap<>();
            }
            for (ConfigItem item : parts.getOut()) {
                carComponentsOutMap.put(item.getId(), item);
            }

            if(carComponentsBoneMap != null) {
                carComponentsBoneMap.clear();
            }else {
                carComponentsBoneMap = new HashMap<>();
            }
            for (ConfigItem item : parts.getBone()) {
                carComponentsBoneMap.put(item.getId(), item);
            }

            if(carComponentsControlMap != null) {
                carComponentsControlMap.clear();
            }else {
                carComponentsControlMap = new HashMap<>();
            }
            for (ConfigItem item : parts.getControl()) {
                carComponentsControlMap.put(item.getId(), item);
            }
        }
    }

    /**
     * carComponentsInMap is null until initPartsMap runs with non-null parts. Before that, the get
     * call throws.
     */
    public String getPartInName(int parts_id){
        ConfigItem item = carComponentsInMap.get(parts_id);
        if(item != null)
            return item.getName();
        return "";
    }
    public String getPartOutName(int parts_id){
        ConfigItem item = carComponentsOutMap.get(parts_id);
        if(item != null)
            return item.getName();
        return "";
    }
    public String getPartBoneName(int parts_id){
        ConfigItem item = carComponentsBoneMap.get(parts_id);
        if(item != null)
            return item.getName();
        return "";
    }
    public String getPartControlName(int parts_id){
        ConfigItem item = carComponentsControlMap.get(parts_id);
        if(item != null)
            return item.getName();
        return "";
    }
    /**
     * type picks the map: 0 is in, 1 is out, 2 is bone and 3 is control. For example,
     * getPartName(2, 5) returns getPartBoneName(5). Any other type skips every lookup and returns
     * "".
     */
    public String getPartName(int type, int parts_id){
        String part_name="";
        switch (type){
            case 0:
                part_name = getPartInName(parts_id);
                break;
            case 1:
                part_name = getPartOutName(parts_id);
                break;
            case 2:
                part_name = getPartBoneName(parts_id);
                break;
            case 3:
                part_name = getPartControlName(parts_id);
                break;
            default:
                break;
        }
        return part_name;
    }

    /**
     * Same clear-or-create pattern as initPartsMap. colorMap stays null when color is null.
     */
    public void initColorMap(){
        if(color != null) {
            if (colorMap != null){
                colorMap.clear();
            }else{
                colorMap = new HashMap<>();
            }
            for (ConfigItem item : color) {
                colorMap.put(item.getId(),item);
            }
        }
    }
    /**
     * Needs colorMap to have been built by initColorMap with a non-null color list.
     */
    public String getColorName(int id){
        ConfigItem item = colorMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    public void initLevelMap(){
        if(level != null) {
            if (levelMap != null){
                levelMap.clear();
            }else{
                levelMap = new HashMap<>();
            }
            for (ConfigItem item : level) {
                levelMap.put(item.getId(),item);
            }
        }
    }
    /**
     * Needs levelMap to have been built by initLevelMap with a non-null level list.
     */
    public String getLevelName(int id){
        ConfigItem item = levelMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    public void initSortMap(){
        if(sort != null) {
            if (sortMap != null){
                sortMap.clear();
            }else{
                sortMap = new HashMap<>();
            }
            for (ConfigItem item : sort) {
                sortMap.put(item.getId(),item);
            }
        }
    }
    /**
     * Needs sortMap to have been built by initSortMap with a non-null sort list.
     */
    public String getSortName(int id){
        ConfigItem item = sortMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    public void initPriceMap(){
        if(price != null) {
            if (priceMap != null){
                priceMap.clear();
            }else{
                priceMap = new HashMap<>();
            }
            for (ConfigItem item : price) {
                priceMap.put(item.getId(),item);
            }
        }
    }
    /**
     * Needs priceMap to have been built by initPriceMap with a non-null price list.
     */
    public String getPriceName(int id){
        ConfigItem item = priceMap.get(id);
        if(item != null)
            return item.getName();
        return "";
    }

    /**
     * These fields sit after the methods but are ordinary instance fields. Each is null until its
     * init method runs with a non-null source.
     */
    Map<Integer,ConfigItem> carComponentsInMap;
    Map<Integer,ConfigItem> carComponentsOutMap;
    Map<Integer,ConfigItem> carComponentsBoneMap;
    Map<Integer,ConfigItem> carComponentsControlMap;
    Map<Integer,ConfigItem> colorMap;
    Map<Integer,ConfigItem> levelMap;
    Map<Integer,ConfigItem> sortMap;
    Map<Integer,ConfigItem> priceMap;



    String check;
    String check1;
    String phone400;

    ShareInfo app_share;
    List<InspectLevel> inspect_level;
    List<InspectIcon> inspect_icon;

    /**
     * Fallback returned by getPhone400. No setter in this class changes it.
     */
    String defaultPhone400="4001234567";

    public List<ConfigItem> getCitys() {
        return citys;
    }

    public void setCitys(List<ConfigItem> citys) {
        this.citys = citys;
    }

    /**
     * Returns car_city only when it is non-null and has at least one item. Both null and an empty
     * list fall back to citys.
     */
    public List<ConfigItem> getCar_city() {
        if (car_city!=null&&car_city.size()!=0) {
            return car_city;
        } else {
            return citys;
        }
    }

    public void setCar_city(List<ConfigItem> car_city) {
        this.car_city = car_city;
    }

    /**
     * Uses the same non-empty test as getCar_city, falling back to citys.
     */
    public List<ConfigItem> getNew_car_city() {
        if (new_car_city!=null&&new_car_city.size()!=0) {
            return new_car_city;
        } else {
            return citys;
        }
    }

    public void setNew_car_city(List<ConfigItem> new_car_city) {
        this.new_car_city = new_car_city;
    }

    public List<CarBrandItem> getCars() {
        return cars;
    }

    public void setCars(List<CarBrandItem> cars) {
        this.cars = cars;
    }

    public CarComponents getParts() {
        return parts;
    }

    public void setParts(CarComponents parts) {
        this.parts = parts;
    }


    public List<ConfigItem> getColor() {
        return color;
    }

    public void setColor(List<ConfigItem> color) {
        this.color = color;
    }

    public List<ConfigItem> getLevel() {
        return level;
    }

    public void setLevel(List<ConfigItem> level) {
        this.level = level;
    }

    public List<ConfigItem> getSort() {
        return sort;
    }

    public void setSort(List<ConfigItem> sort) {
        this.sort = sort;
    }

    public List<ConfigItem> getPrice() {
        return price;
    }

    public void setPrice(List<ConfigItem> price) {
        this.price = price;
    }

    /**
     * Returns the live map. Because initPartsMap clears and refills this same object, a caller
     * holding it sees the rebuilt contents.
     */
    public Map<Integer, ConfigItem> getCarComponentsInMap() {
        return carComponentsInMap;
    }

    /**
     * A map set here is the one initPartsMap later clears and refills, not a new map.
     */
    public void setCarComponentsInMap(Map<Integer, ConfigItem> carComponentsInMap) {
        this.carComponentsInMap = carComponentsInMap;
    }

    public Map<Integer, ConfigItem> getCarComponentsOutMap() {
        return carComponentsOutMap;
    }

    public void setCarComponentsOutMap(Map<Integer, ConfigItem> carComponentsOutMap) {
        this.carComponentsOutMap = carComponentsOutMap;
    }

    public Map<Integer, ConfigItem> getCarComponentsBoneMap() {
        return carComponentsBoneMap;
    }

    public void setCarComponentsBoneMap(Map<Integer, ConfigItem> carComponentsBoneMap) {
        this.carComponentsBoneMap = carComponentsBoneMap;
    }

    public Map<Integer, ConfigItem> getCarComponentsControlMap() {
        return carComponentsControlMap;
    }

    public void setCarComponentsControlMap(Map<Integer, ConfigItem> carComponentsControlMap) {
        this.carComponentsControlMap = carComponentsControlMap;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getCheck1() {
        return check1;
    }

    public void setCheck1(String check1) {
        this.check1 = check1;
    }

    public Car_Check_Tip getCar_tip() {
        return car_tip;
    }

    public void setCar_tip(Car_Check_Tip car_tip) {
        this.car_tip = car_tip;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one returns defaultPhone400.
     */
    public String getPhone400() {
        if  (TextUtils.isEmpty(phone400)){
            return defaultPhone400;
        } else {
            return phone400;
        }
    }

    public void setPhone400(String phone400) {
        this.phone400 = phone400;
    }
    public ShareInfo getApp_share() {
        return app_share;
    }

    public void setApp_share(ShareInfo app_share) {
        this.app_share = app_share;
    }

    public List<InspectLevel> getInspect_level() {
        return inspect_level;
    }

    public void setInspect_level(List<InspectLevel> inspect_level) {
        this.inspect_level = inspect_level;
    }

    public List<InspectIcon> getInspect_icon() {
        return inspect_icon;
    }

    public void setInspect_icon(List<InspectIcon> inspect_icon) {
        this.inspect_icon = inspect_icon;
    }
}
