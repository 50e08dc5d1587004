/*
 * Builds a tree of Ubication models from a flat list of location DTOs and returns only the roots,
 * with descendants nested in their childs lists.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obrilin.inspect.Model.DTO.Response.UbicationDTO;
import net.obrilin.inspect.Model.DTO.Response.UbicationsListDTO;
import net.obrilin.inspect.Model.Materialization.Ubication;

public abstract class UbicationBinding {

	public static List<Ubication> DTOtoModel(UbicationsListDTO DTOs){
		List<Ubication> ubications = new ArrayList<>();
		// Every node placed so far is indexed by its id, so a child's parent is found by lookup
		// rather than by searching the tree.
		Map<Long, Ubication> id_map = new HashMap<>();

		for(UbicationDTO ubicationDTO: DTOs.ubications){
			Ubication newUbication = new Ubication(ubicationDTO.id,ubicationDTO.name);
			// A parent id of 0 marks a root. With input (1, parent 0), (2, parent 1), (3, parent
			// 9), node 2 ends up under 1 and node 3 is dropped.
			if(ubicationDTO.tasks_parent_ubications_id == 0){
				ubications.add(newUbication);
				id_map.put(newUbication.id, newUbication);
			}
			else{
				// Children are attached only if their parent has already been seen
				if(id_map.containsKey(ubicationDTO.tasks_parent_ubications_id)){
					id_map.get(ubicationDTO.tasks_parent_ubications_id).childs.add(newUbication);
					id_map.put(newUbication.id, newUbication);
				}
			}
		}

		return ubications;
	}

}
