package net.obrilin.inspect.Model.DTO.Bindings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obrilin.inspect.Model.DTO.Response.TaskDTO;
import net.obrilin.inspect.Model.DTO.Response.TasksListDTO;
import net.obrilin.inspect.Model.Materialization.Task;

/**
 * Builds a task tree grouped under synthetic category nodes, from a flat list whose order matters.
 */
public abstract class TaskBinding{

    /**
     * Returns the category nodes in order of first appearance. Each one holds its root tasks, and
     * those hold their subtasks.
     */
    public static List<Task> DTOtoModel(TasksListDTO dto){
        List<Task> rootTasks=new ArrayList<>();
        Map<Long,Task> tasks=new HashMap<>();

        // Categories are kept apart from tasks, so a category id never matches a tasks_tasks_id
        // lookup.
        Map<Long,Task> categories=new HashMap<>();


        Task tempTask;
        for(TaskDTO taskDTO:dto.tasks){
            tempTask=new Task(taskDTO.id,taskDTO.name);
            // A tasks_tasks_id of 0 marks a root task, which is filed under its category rather
            // than under another task.
            if(taskDTO.tasks_tasks_id==0){

                //Secciones (Categorías)

                //Tarea raiz
                //Revisar si dentro de la lista de categorías hay una creada con ese id
                if(categories.containsKey(taskDTO.tasks_catergories_tasks_id)){
                    //Obtiene la categoría y añade el hijo
                    Task category = categories.get(taskDTO.tasks_catergories_tasks_id);
                    // A repeated category id reuses the first node, and the name from the first
                    // task that named it is kept.
                    category.childs.add(tempTask);
                    //Añade la tarea al diccionario en búsqueda de relaciones dentro
                    tasks.put(tempTask.id, tempTask);

                }else{
                    //La crea y registra en el diccionario de Categorías y en la lista de categorías raiz
                    Task category=new Task(taskDTO.tasks_catergories_tasks_id,taskDTO.tasks_catergories_tasks_id_name);

                    // Category nodes exist only for grouping and are marked as not selectable.
                    category.setSelectable(false);

                    categories.put(category.id, category);
                    //Añade la relación y la tarea
                    category.childs.add(tempTask);
                    //Añade la tarea al diccionario en búsqueda de relaciones dentro
                    tasks.put(tempTask.id, tempTask);

                    // Each category is added to the roots exactly once, when it is first created.
                    rootTasks.add(category);
                }



            }else{
                //Busca el padre para añadirlo dentro
                if(tasks.containsKey(taskDTO.tasks_tasks_id)){

                    //Obtiene el padre
                    Task parent=tasks.get(taskDTO.tasks_tasks_id);
                    //Añade el hijo
                    parent.childs.add(tempTask);
                    //Registra el hijo en el diccionario
                    tasks.put(tempTask.id,tempTask);
                }

            }

        }

        return rootTasks;
    }
}
