/*
 * Fills the WorkOrder model from a work order DTO, either into a new instance or into one supplied
 * by the caller, which is overwritten field by field.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import net.obrilin.inspect.Model.DTO.Response.WorkOrderDTO;
import net.obrilin.inspect.Model.Materialization.WorkOrder;

public abstract class WorkOrderBinding {


	public static WorkOrder DTOtoModel(WorkOrderDTO DTO){
		WorkOrder workOrderDM = new WorkOrder();
		return DTOtoModel(DTO, workOrderDM);
	}

	public static WorkOrder DTOtoModel(WorkOrderDTO dto, WorkOrder dm){
		dm.id = dto.id;
		dm.name = dto.name;
		dm.tasks_work_order_template_id = dto.tasks_work_order_template_id;
		dm.responsible_user_id = dto.responsible_user_id;
		dm.deadline_date = dto.deadline_date;
		dm.task_urgency_id = dto.task_urgency_id;
		dm.task_urgency_name = dto.task_urgency_name;
		dm.description = dto.description;
		// Integer flags become booleans by comparing with 1, so 1 gives true and 0, 2 or -1 all
		// give false.
		dm.is_budget = dto.is_budget == 1;
		dm.state_budget = dto.state_budget;
		dm.is_auth = dto.is_auth == 1;
		dm.state = dto.state == 1;
		return dm;
	}



}
