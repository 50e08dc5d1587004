/*
 * Converts trap template fields between TrackingTrapTemplateFieldDTO and
 * TrackingTrapTemplateField. The short DTOtoModel builds a new model and passes it to the overload
 * that fills a given one, and modelToDTO copies the values back. The parent template id comes from
 * the caller, not from the DTO.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.TrackingTrapTemplateFieldDTO;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplateField;

public class TrackingTrapTemplateFieldBinding {

	public static TrackingTrapTemplateField DTOtoModel(TrackingTrapTemplateFieldDTO DTO, long tracking_trap_template_id){
		TrackingTrapTemplateField field = new TrackingTrapTemplateField();
		return DTOtoModel(DTO, tracking_trap_template_id, field);
	}

	public static TrackingTrapTemplateField DTOtoModel(TrackingTrapTemplateFieldDTO DTO, long tracking_trap_template_id, TrackingTrapTemplateField field){
		field.available_values = DTO.available_values;
		field.databaseId = DTO.field_id;
		field.name = DTO.name;
		// The DTO holds sort_order as text and Long.valueOf parses it, so "3" becomes 3, while a
		// null or non-numeric string throws NumberFormatException and stops the conversion.
		field.sort_order = Long.valueOf(DTO.sort_order);
		field.type = DTO.type;
		field.tracking_trap_template_id = tracking_trap_template_id;
		field.threshold_max = DTO.threshold_max;
		field.threshold_min = DTO.threshold_min;
		field.threshold_between_tracking = DTO.threshold_between_tracking;
		return field;
	}

	public static TrackingTrapTemplateFieldDTO modelToDTO(TrackingTrapTemplateField field) {
		TrackingTrapTemplateFieldDTO DTO = new TrackingTrapTemplateFieldDTO();
		DTO.available_values = field.available_values;
		DTO.field_id = field.databaseId;
		DTO.name = field.name;
		// String.valueOf turns the stored order back into text, so 3 becomes "3". The parent
		// template id has no DTO field and is not written back.
		DTO.sort_order = String.valueOf(field.sort_order);
		DTO.type = field.type;
		DTO.threshold_max = field.threshold_max;
		DTO.threshold_min = field.threshold_min;
		DTO.threshold_between_tracking = field.threshold_between_tracking;
		return DTO;
	}

}
