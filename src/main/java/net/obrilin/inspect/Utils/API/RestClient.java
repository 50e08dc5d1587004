/*
 * Declares the app's backend HTTP endpoints as a Retrofit service interface, from which Retrofit
 * builds the implementation at runtime. Every method sends the caller's token and client code in
 * the X-Auth-Token and X-Auth-ClientCode headers, and the relative paths resolve against the base
 * URL of the Retrofit instance that creates it. Each method only returns a Call: nothing is sent
 * until execute() or enqueue() runs on it, and a Call runs once, so a retry needs clone(). GET
 * methods decode lists or single records into response DTOs, while the write methods decode a
 * BaseResponse.
 */
package net.obrilin.inspect.Utils.API;

import java.util.Map;

import net.obrilin.inspect.Model.DTO.Request.UserDTO;
import net.obrilin.inspect.Model.DTO.Request.WorkOrderRequestDTO;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DTO.Response.InspectionsListDTO;
import net.obrilin.inspect.Model.DTO.Response.InspectionsTemplatesListDTO;
import net.obrilin.inspect.Model.DTO.Response.ParcelsListDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourcesListDTO;
import net.obrilin.inspect.Model.DTO.Response.TasksListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingIncidenceCategoryListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTemplateListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapCategoryListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapInspectionsListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapListDTO;
import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateListDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationsListDTO;
import net.obrilin.inspect.Model.DTO.Response.UserRolesDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplateInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderTemplatesListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrderUrgencyListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkOrdersListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportInfoDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkReportsListDTO;
import net.obrilin.inspect.Model.DTO.Response.WorkerListDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RestClient {

    /**
     * Methods like this take nothing beyond the two auth headers, so the request is a plain GET
     * whose body the converter maps onto the declared DTO type; if a header value is null,
     * Retrofit leaves that header out.
     */
    @GET("inspections/android/get")
    Call<InspectionsListDTO> getInspections(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("tracking-templates/get")
    Call<TrackingTemplateListDTO> getTrackingTemplates(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("tracking-incidence-categories/get")
    Call<TrackingIncidenceCategoryListDTO> getTrackingIncidenceCategories(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("inspections-templates/get")
    Call<InspectionsTemplatesListDTO> getInspectionsTemplates(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("parcels/get")
    Call<ParcelsListDTO> getParcels(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("tracking-trap-categories/get")
    Call<TrackingTrapCategoryListDTO> getTrackingTrapCategories(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("tracking-trap-templates/get")
    Call<TrackingTrapTemplateListDTO> getTrackingTrapTemplates(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("tracking-traps/get")
    Call<TrackingTrapListDTO> getTrackingTraps(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("task/work_order_templates")
    Call<WorkOrderTemplatesListDTO> getWorkOrderTemplates(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    /**
     * The order id is appended as a query parameter, e.g. orderId 7 requests
     * task/work_order?order_id=7.
     */
    @GET("task/work_order")
    Call<WorkOrderInfoDTO> getWorkOrder(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Query("order_id") long orderId);

    /**
     * Each map entry becomes one query parameter, and Retrofit throws on a null key or value, so
     * callers must leave unset filters out of the map rather than map them to null.
     */
    @GET("task/work_orders")
    Call<WorkOrdersListDTO> getWorkOrders(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @QueryMap Map<String, String> params);

    @GET("task/work_order_templates")
    Call<WorkOrderTemplatesListDTO> getWorkOrdersTemplates(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("task/work_order_urgency")
    Call<WorkOrderUrgencyListDTO> getUrgencies(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    /**
     * The template id travels as a query parameter, e.g. 3 requests
     * task/work_order_template?template_id=3.
     */
    @GET("task/work_order_template")
    Call<WorkOrderTemplateInfoDTO> getWorkOrdersTemplate(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Query("template_id") long templateId);

    @GET("tracking-trap-inspections/android/get")
    Call<TrackingTrapInspectionsListDTO> getTrackingTrapInspections(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("task/resources")
    Call<ResourcesListDTO> getResources(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("task/tasks")
    Call<TasksListDTO> getTasks(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    @GET("task/ubications")
    Call<UbicationsListDTO> getUbications(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    /**
     * Report filters go through the same query-map encoding and null rules as getWorkOrders.
     */
    @GET("task/work_reports")
    Call<WorkReportsListDTO> getWorkReports(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @QueryMap Map<String, String> params);

    /**
     * The report id goes in the work_report_id query parameter here, while approve and decline put
     * it in the path.
     */
    @GET("task/work_report")
    Call<WorkReportInfoDTO> getWorkReport(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Query("work_report_id") long workReportId);

    /**
     * The int is sent as its decimal text, e.g. 1 gives task/workers?with_work_orders=1.
     */
    @GET("task/workers")
    Call<WorkerListDTO> getWorkers(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Query("with_work_orders") int withWorkOrders);

    @GET("user/roles")
    Call<UserRolesDTO> getUserRoles(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode);

    /**
     * PUT and POST share the task/work_order path and body type, so the HTTP verb alone tells this
     * call apart from postWorkOrder; the body is serialized by the Retrofit instance's converter.
     */
    @PUT("task/work_order")
    Call<BaseResponse> updateWorkOrder(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Body WorkOrderRequestDTO workOrderDTO);

    /**
     * The id fills the {id} path segment, e.g. 42 sends DELETE task/work_order/42.
     */
    @DELETE("task/work_order/{id}")
    Call<BaseResponse> deleteWorkOrder(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Path("id") long id);

    @POST("task/work_order")
    Call<BaseResponse> postWorkOrder(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Body WorkOrderRequestDTO workOrderDTO);

    /**
     * Approve and decline send no body; the report id in the path and the last path segment pick
     * the action.
     */
    @POST("task/work_report/{id}/approve")
    Call<BaseResponse> approveWorkReport(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Path("id") long id);

    @POST("task/work_report/{id}/decline")
    Call<BaseResponse> declineWorkReport(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Path("id") long id);

    /**
     * The user DTO is serialized as the request body by the same converter used for the work-order
     * writes.
     */
    @POST("user/update")
    Call<BaseResponse> updateUser(
            @Header("X-Auth-Token") String token,
            @Header("X-Auth-ClientCode") String clientCode,
            @Body UserDTO user);
}
