/*
 * Retrofit interface for the server. Every call posts form fields or multipart parts to the same
 * relative path, and the method field decides what the server does. Each call is typed with the
 * BaseCallModel payload the response is parsed into. Callers must supply appKey, timestamp, sign
 * and method themselves, because nothing here computes them.
 */
package com.telmera.homework.manager;

import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.bean.AppInfoBean;
import com.telmera.homework.bean.BookAnswerBean;
import com.telmera.homework.bean.BookHearingBean;
import com.telmera.homework.bean.BooksBean;
import com.telmera.homework.bean.FagBean;
import com.telmera.homework.bean.SlideBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * 服务器接口：每个请求都是同一地址的表单 POST，带 appKey、timestamp、sign、method、params(JSON)
 */
public interface APIManager {

    /**
     * Relative path joined to the base URL; MyApplication makes the base end with "/", so requests
     * go to base plus "api".
     */
    String API = "api";

    /**
     * 每日广告页；调用方传入的 params 已经是 URL 编码过的，原样发送
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<SlideBean>> appSlide(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                           @Field("sign") String sign, @Field("method") String method,
                                           @Field(value = "params", encoded = true) String params);

    /**
     * Here and in the methods below, Retrofit form-encodes params itself, so callers pass plain
     * JSON text. Only appSlide expects the value already encoded.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<AppInfoBean>> getAppVersion(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                                   @Field("sign") String sign, @Field("method") String method,
                                                   @Field("params") String params);

    /**
     * The payload is a list of answer entries, each with a name and a pdf address.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<List<BookAnswerBean>>> getAnswer(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                                        @Field("sign") String sign, @Field("method") String method,
                                                        @Field("params") String params);

    /**
     * 听力目录(method "getDirectory")
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<List<BookHearingBean>>> getHearing(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                                          @Field("sign") String sign, @Field("method") String method,
                                                          @Field("params") String params);

    /**
     * Returns FAQ entries whose description fields already hold the answers.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<List<FagBean>>> getFaq(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                              @Field("sign") String sign, @Field("method") String method,
                                              @Field("params") String params);

    /**
     * Returns one page of books; per ThreeParamBean's own description, params carries type, grade
     * and page.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<BooksBean>> getBooks(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                            @Field("sign") String sign, @Field("method") String method,
                                            @Field("params") String params);

    /**
     * Returns a list of banner slides, whereas appSlide returns a single one.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel<List<SlideBean>>> getSlide(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                                  @Field("sign") String sign, @Field("method") String method,
                                                  @Field("params") String params);

    /**
     * Plain form version of feedback with an untyped BaseCallModel, so no payload class is given
     * for parsing. A multipart overload sends the same fields along with images.
     */
    @FormUrlEncoded
    @POST(API)
    Call<BaseCallModel> feedback(@Field("appKey") String appKey, @Field("timestamp") String timestamp,
                                 @Field("sign") String sign, @Field("method") String method,
                                 @Field("params") String params);

    /**
     * 带图片的意见反馈：五个字段和图片都是 multipart 的一部分
     */
    @Multipart
    @POST(API)
    Call<BaseCallModel> feedback(@PartMap Map<String, RequestBody> params);
}
