/*
 * Copies a trap template's id and name between its response DTO and the TrackingTrapTemplate
 * model, in both directions. The one-argument DTOtoModel creates a fresh model and passes it to
 * the two-argument form, which fills a given instance.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;

public class TrackingTrapTemplateBinding {

	public static TrackingTrapTemplate DTOtoModel(TrackingTrapTemplateDTO DTO){
		TrackingTrapTemplate trackingTrapTemplate = new TrackingTrapTemplate();
		return DTOtoModel(DTO, trackingTrapTemplate);
	}

	/**
	 * Only databaseId and name are overwritten, and the DTO's fields list is not copied, so any
	 * other state already on the passed model is kept.
	 */
	public static TrackingTrapTemplate DTOtoModel(TrackingTrapTemplateDTO DTO, TrackingTrapTemplate trackingTrapTemplate){
		trackingTrapTemplate.databaseId = DTO.tracking_trap_template_id;
		trackingTrapTemplate.name = DTO.name;
		return trackingTrapTemplate;
	}

	public static TrackingTrapTemplateDTO modelToDTO(TrackingTrapTemplate trackingTrapTemplate){
		TrackingTrapTemplateDTO DTO = new TrackingTrapTemplateDTO();
		DTO.name = trackingTrapTemplate.name;
		DTO.tracking_trap_template_id = trackingTrapTemplate.databaseId;
		return DTO;
	}

}
