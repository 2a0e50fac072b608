package com.norsanix.Utilities.filedownload;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IFileDownloadRest {

    @Streaming // content is given as stream/bytes instead of being read into memory at once
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);
}
