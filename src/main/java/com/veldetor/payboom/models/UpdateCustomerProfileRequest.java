package com.veldetor.payboom.models;

public class UpdateCustomerProfileRequest {
    public String firstName;
    public String lastName;
}
