/*
 * Gives the whole process one shared instance of each local data source, created on first request.
 * Each getter checks its public static field. If the field is null, the getter builds the data
 * source with the Context passed on that call, stores it and returns it. Later calls return the
 * stored object and ignore their Context. Because the fields are public, code can read them
 * directly, which gives null before the matching getter has run. Code can also assign them, and a
 * field set back to null is rebuilt on the next getter call.
 */
package net.obrilin.inspect.Utils;

import android.content.Context;

import net.obrilin.inspect.Model.DataSource.InspectionTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsDataSource;
import net.obrilin.inspect.Model.DataSource.ParcelsFieldsValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceGradesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapeValueDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTemplateFieldDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapCategoriesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapInspectionFieldValuesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesFieldsDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTrapTemplatesDataSource;
import net.obrilin.inspect.Model.DataSource.UserRolesDataSource;

public class DatabaseSingleton {
    /**
     * Each field below holds the instance its getter returns, and stays null until that getter is
     * first called.
     */
    public static InspectionsDataSource inspectionsDataSource;
    public static InspectionsFieldsValuesDataSource inspectionsFieldsValuesDataSource;
    public static InspectionTemplatesDataSource inspectionTemplatesDataSource;
    public static InspectionTemplatesFieldsDataSource inspectionTemplatesFieldsDataSource;
    public static ParcelsDataSource parcelsDataSource;
    public static ParcelsFieldsValuesDataSource parcelsFieldsValuesDataSource;
    public static TrackingTrapCategoriesDataSource trackingTrapCategoriesDataSource;
    public static TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource;
    public static TrackingTrapTemplatesFieldsDataSource trackingTrapTemplatesFieldsDataSource;
    public static TrackingTrapDataSource trackingTrapDataSource;
    public static TrackingTrapInspectionDataSource trackingTrapInspectionDataSource;
    public static TrackingTrapInspectionFieldValuesDataSource trackingTrapInspectionFieldValuesDataSource;
    public static TrackingTemplateDataSource trackingTemplateDataSource;
    public static TrackingTemplateFieldDataSource trackingTemplateFieldDataSource;
    public static TrackingInspectionDataSource trackingInspectionDataSource;
    public static TrackingInspectionGrapeValueDataSource trackingInspectionGrapeValueDataSource;
    public static TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource;
    public static TrackingTrapTrapTemplatesDataSource trackingTrapTrapTemplatesDataSource;
    public static TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource;
    /**
     * The getter for this field is getTrackingIncidenceCategoriesDataSource, whose name differs
     * from the field's.
     */
    public static TrackingIncidenceCategoriesDataSource trackingIncidenceCategoryDataSource;
    public static TrackingIncidenceGradesDataSource trackingIncidenceGradesDataSource;
    /**
     * This is the last of 22 fields. No method here clears any of them, so an instance lasts as
     * long as the class stays loaded.
     */
    public static UserRolesDataSource userRolesDataSource;

    /**
     * Builds InspectionsDataSource with this call's Context only while the field is null. For
     * example, when the first call passes an activity context, every later caller gets the object
     * built with that context.
     */
    public static InspectionsDataSource getInspectionsDataSource(Context app){
        if (inspectionsDataSource == null){
            inspectionsDataSource = new InspectionsDataSource(app);
        }
        return inspectionsDataSource;
    }

    /**
     * Follows the same lazy pattern: a null field leads to construction, and otherwise the stored
     * instance is returned unchanged.
     */
    public static InspectionsFieldsValuesDataSource getInspectionsFieldsValuesDataSource(Context app){
        if (inspectionsFieldsValuesDataSource == null){
            inspectionsFieldsValuesDataSource = new InspectionsFieldsValuesDataSource(app);
        }
        return inspectionsFieldsValuesDataSource;
    }

    /**
     * Callers from different screens receive the identical InspectionTemplatesDataSource object,
     * so any state it holds is shared between them.
     */
    public static InspectionTemplatesDataSource getInspectionTemplatesDataSource(Context app){
        if (inspectionTemplatesDataSource == null){
            inspectionTemplatesDataSource = new InspectionTemplatesDataSource(app);
        }
        return inspectionTemplatesDataSource;
    }

    /**
     * A second call with a different Context still returns the object built with the first
     * Context.
     */
    public static InspectionTemplatesFieldsDataSource getInspectionTemplatesFieldsDataSource(Context app){
        if (inspectionTemplatesFieldsDataSource == null){
            inspectionTemplatesFieldsDataSource = new InspectionTemplatesFieldsDataSource(app);
        }
        return inspectionTemplatesFieldsDataSource;
    }

    /**
     * The constructor runs once while the field is non-null, and assigning null to
     * parcelsDataSource forces a rebuild on the next call.
     */
    public static ParcelsDataSource getParcelsDataSource(Context app){
        if (parcelsDataSource == null){
            parcelsDataSource = new ParcelsDataSource(app);
        }
        return parcelsDataSource;
    }

    /**
     * Returns the shared ParcelsFieldsValuesDataSource and constructs it only on the first call.
     */
    public static ParcelsFieldsValuesDataSource getParcelsFieldsValuesDataSource(Context app){
        if (parcelsFieldsValuesDataSource == null){
            parcelsFieldsValuesDataSource = new ParcelsFieldsValuesDataSource(app);
        }
        return parcelsFieldsValuesDataSource;
    }

    /**
     * Nothing is created when the class loads, and this data source appears only on its first
     * request.
     */
    public static TrackingTrapCategoriesDataSource getTrackingTrapCategoriesDataSource(Context app){
        if (trackingTrapCategoriesDataSource == null){
            trackingTrapCategoriesDataSource = new TrackingTrapCategoriesDataSource(app);
        }
        return trackingTrapCategoriesDataSource;
    }

    /**
     * Reading trackingTrapTemplatesDataSource directly, instead of calling this getter, gives null
     * until some caller has gone through here.
     */
    public static TrackingTrapTemplatesDataSource getTrackingTrapTemplatesDataSource(Context app){
        if (trackingTrapTemplatesDataSource == null){
            trackingTrapTemplatesDataSource = new TrackingTrapTemplatesDataSource(app);
        }
        return trackingTrapTemplatesDataSource;
    }

    /**
     * When the field is already set, this returns it without using the Context argument.
     */
    public static TrackingTrapTemplatesFieldsDataSource getTrackingTrapTemplatesFieldsDataSource(Context app){
        if (trackingTrapTemplatesFieldsDataSource == null){
            trackingTrapTemplatesFieldsDataSource = new TrackingTrapTemplatesFieldsDataSource(app);
        }
        return trackingTrapTemplatesFieldsDataSource;
    }

    /**
     * Builds the TrackingTemplateDataSource lazily from the Context of the first call.
     */
    public static TrackingTemplateDataSource getTrackingTemplateDataSource(Context app){
        if (trackingTemplateDataSource == null){
            trackingTemplateDataSource = new TrackingTemplateDataSource(app);
        }
        return trackingTemplateDataSource;
    }

    /**
     * Follows the rule of the other getters: construct once while the field is null, then return
     * the cached object.
     */
    public static TrackingTemplateFieldDataSource getTrackingTemplateFieldDataSource(Context app){
        if (trackingTemplateFieldDataSource == null){
            trackingTemplateFieldDataSource = new TrackingTemplateFieldDataSource(app);
        }
        return trackingTemplateFieldDataSource;
    }

    /**
     * Every later caller of this getter shares the object stored in trackingTrapDataSource.
     */
    public static TrackingTrapDataSource getTrackingTrapDataSource(Context app){
        if (trackingTrapDataSource == null){
            trackingTrapDataSource = new TrackingTrapDataSource(app);
        }
        return trackingTrapDataSource;
    }

    /**
     * The first call decides which Context the TrackingTrapInspectionDataSource is constructed
     * with.
     */
    public static TrackingTrapInspectionDataSource getTrackingTrapInspectionDataSource(Context app){
        if (trackingTrapInspectionDataSource == null){
            trackingTrapInspectionDataSource = new TrackingTrapInspectionDataSource(app);
        }
        return trackingTrapInspectionDataSource;
    }

    /**
     * Returns the cached field values data source, or creates it when the field is still null.
     */
    public static TrackingTrapInspectionFieldValuesDataSource getTrackingTrapInspectionFieldValuesDataSource(Context app){
        if (trackingTrapInspectionFieldValuesDataSource == null){
            trackingTrapInspectionFieldValuesDataSource = new TrackingTrapInspectionFieldValuesDataSource(app);
        }
        return trackingTrapInspectionFieldValuesDataSource;
    }

    /**
     * The instance built here stays in trackingInspectionDataSource for all later calls.
     */
    public static TrackingInspectionDataSource getTrackingInspectionDataSource(Context app){
        if (trackingInspectionDataSource == null){
            trackingInspectionDataSource = new TrackingInspectionDataSource(app);
        }
        return trackingInspectionDataSource;
    }

    /**
     * Lazily creates TrackingInspectionGrapesDataSource, so code that never calls this never
     * constructs it.
     */
    public static TrackingInspectionGrapesDataSource getTrackingInspectionGrapesDataSource(Context app){
        if (trackingInspectionGrapesDataSource == null){
            trackingInspectionGrapesDataSource = new TrackingInspectionGrapesDataSource(app);
        }
        return trackingInspectionGrapesDataSource;
    }

    /**
     * After the first call, this returns the same TrackingInspectionGrapeValueDataSource without
     * checking the Context passed.
     */
    public static TrackingInspectionGrapeValueDataSource getTrackingInspectionGrapeValueDataSource(Context app){
        if (trackingInspectionGrapeValueDataSource == null){
            trackingInspectionGrapeValueDataSource = new TrackingInspectionGrapeValueDataSource(app);
        }
        return trackingInspectionGrapeValueDataSource;
    }

    /**
     * Constructs the incidence inspections data source on first use and then reuses it.
     */
    public static TrackingIncidenceInspectionsDataSource getTrackingIncidenceInspectionsDataSource(Context app){
        if (trackingIncidenceInspectionsDataSource == null){
            trackingIncidenceInspectionsDataSource = new TrackingIncidenceInspectionsDataSource(app);
        }
        return trackingIncidenceInspectionsDataSource;
    }

    /**
     * Follows the same null check as the others: construction happens only when the field is
     * empty.
     */
    public static TrackingIncidenceGradesDataSource getTrackingIncidenceGradesDataSource(Context app) {
        if (trackingIncidenceGradesDataSource == null) {
            trackingIncidenceGradesDataSource = new TrackingIncidenceGradesDataSource(app);
        }
        return trackingIncidenceGradesDataSource;
    }

    /**
     * This getter reads and writes trackingIncidenceCategoryDataSource, the field whose name does
     * not match the getter's.
     */
    public static TrackingIncidenceCategoriesDataSource getTrackingIncidenceCategoriesDataSource(Context app){
        if (trackingIncidenceCategoryDataSource == null){
            trackingIncidenceCategoryDataSource = new TrackingIncidenceCategoriesDataSource(app);
        }
        return trackingIncidenceCategoryDataSource;
    }

    /**
     * Shares one TrackingTrapTrapTemplatesDataSource across all callers once it has been created
     * here.
     */
    public static TrackingTrapTrapTemplatesDataSource getTrackingTrapTrapTemplatesDataSource(Context app){
        if (trackingTrapTrapTemplatesDataSource == null){
            trackingTrapTrapTemplatesDataSource = new TrackingTrapTrapTemplatesDataSource(app);
        }
        return trackingTrapTrapTemplatesDataSource;
    }

    /**
     * This is the last getter. The user roles data source is built on first request and reused
     * after that.
     */
    public static UserRolesDataSource getUserRolesDataSource(Context app){
        if (userRolesDataSource == null){
            userRolesDataSource = new UserRolesDataSource(app);
        }
        return userRolesDataSource;
    }
}
