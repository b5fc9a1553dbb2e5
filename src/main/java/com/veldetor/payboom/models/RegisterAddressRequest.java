package com.veldetor.payboom.models;

public class RegisterAddressRequest {
    private String province;
    private String city;
    private String address;
    private double lat;
    private double lng;

    public RegisterAddressRequest() {
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
