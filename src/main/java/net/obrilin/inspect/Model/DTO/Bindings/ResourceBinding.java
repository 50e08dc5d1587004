/*
 * Builds a resource tree from a flat list: parent_id 0 marks a root, every other resource joins
 * its parent's childs, and only the roots are returned.
 */
package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obrilin.inspect.Model.DTO.Response.ResourceDTO;
import net.obrilin.inspect.Model.DTO.Response.ResourcesListDTO;
import net.obrilin.inspect.Model.Materialization.Resource;

public abstract class ResourceBinding{

    public static List<Resource> DTOtoModel(ResourcesListDTO dto){
        List<Resource> parentResources=new ArrayList<>();
        // Maps the id of each resource already placed in the tree, so later entries can find their
        // parent.
        Map<Long,Resource> resourceLeft=new HashMap<>();

        Resource model;
        for(ResourceDTO resourceDTO:dto.resources){
            model=new Resource(resourceDTO.id,resourceDTO.name);
            // A child is attached only if its parent came earlier in the list: [A root, B under A]
            // nests B, while [B, A] drops B.
            if(resourceDTO.parent_id==0){
                //Añade los padres directamente
                parentResources.add(model);
                resourceLeft.put(model.id,model);
            }else{
                //Busca el padre para añadirlo dentro

                if(resourceLeft.containsKey(resourceDTO.parent_id)){
                    //Obtiene el padre
                    Resource parent=resourceLeft.get(resourceDTO.parent_id);
                    //Añade el hijo
                    parent.childs.add(model);
                    //Registra el hijo en el diccionario
                    resourceLeft.put(model.id,model);
                }

            }

        }

        return parentResources;
    }
}
