package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;

public class ChangePasswordResponse extends BaseResponse {
}
