/*
 * Two-level list for a picker: each JsonBean has a name and a list of CityBean, and each CityBean
 * has a name and a list of area strings.
 */
package cn.com.syrabex.tripbus.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData {
    private String name;

    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Static nested, so a CityBean can be created without a JsonBean instance.
     */
    public static class CityBean{
        private String name;
        private List<String> area;

        public List<String> getArea() {
            return area;
        }

        public String getName() {
            return name;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * The picker shows this name, and a null name yields null text.
     */
    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
