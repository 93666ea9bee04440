/*
 * Holds one top-level picker entry: a name plus a list of CityBean children, each of which holds a
 * name and a list of strings. getPickerViewText hands the outer name to the picker, so this class
 * can be passed wherever IPickerViewData is expected.
 */
package com.eltevik.club.client.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省市区选择数据
 */
public class JsonBean extends BaseEntity implements IPickerViewData {
    private String name;        //省名
    private List<CityBean> cityList;

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getCityList. For example, adding a CityBean to a two-element list after this call makes
     * getCityList().size() return 3.
     */
    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    // 选择器显示的文字
    public String getPickerViewText() {
        // Returns null when setName was never called, because name has no default text.
        return name;
    }

    /**
     * CityBean neither extends BaseEntity nor implements IPickerViewData, so only the outer class
     * supplies picker text. Like setCityList, setArea keeps the caller's list reference.
     */
    public static class CityBean {
        private String name;    //市名
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}
