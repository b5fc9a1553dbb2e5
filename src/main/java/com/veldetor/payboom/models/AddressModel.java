package com.veldetor.payboom.models;

public class AddressModel {
    private long id;
    private String province;
    private String city;
    private String address;
    private double lat;
    private double lng;

    public long getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
