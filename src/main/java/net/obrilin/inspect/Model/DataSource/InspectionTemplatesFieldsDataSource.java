package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperInspectionTemplatesFields;
import net.obrilin.inspect.Model.Materialization.InspectionTemplatesFields;

/**
 * Clase que contiene las funciones necesarias para estar interactuando con la base de datos de los fields de los
 * templates de las inspecciones, creando, borrando y obteniendo la información guardada
 */
public class InspectionTemplatesFieldsDataSource
{
	//
	// FUNCTIONS
	//

	// This is the constructor of the class InspectionTemplatesFieldsDataSource, it needs to have the actual context
	// to be able to use HelperInspectionTemplatesFields properly
	public InspectionTemplatesFieldsDataSource( Context context )
	{
		// Sets the given context
		this.context = context;
		// Get an instance of the actual HelperInspectionTemplatesFields object
		dbHelper = HelperInspectionTemplatesFields.getInstance( context );
	}

	// Open the database in case of need to write something to it
	public synchronized void open() throws SQLException
	{
		// Gets a writeable database
		database = dbHelper.getWritableDatabase();
	}

	// Does nothing; the connection is left open
	public void close()
	{
	}

	// Check if the connection with the database is open
	public boolean isOpen()
	{
		// If the database is different than null
		if( database != null )
			// Return if the database is open
			return database.isOpen();
		else
			return false;
	}

	//
	// FUNCTIONS
	//

	// Insert the given field of the template inspection on the database and return the field created
	public InspectionTemplatesFields createInspectionTemplateField(InspectionTemplatesFields field )
	{
		// Any failure is only logged, so the field comes back with its id unchanged; a failed
		// insert through the return value sets the id to -1.
		try
		{
			// Open the database
			open();
			// Insert the new field on the database
			field.id = database.insert( "inspection_templates_fields", null, objToValues( field ) );
		}
		catch( Exception exc )
		{
			// Log.e rejects a null message, so an exception without a message would throw again
			// from inside this handler.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
		}
		finally
		{
			// Close the database
			close();
		}

		// Return the field created
		return field;
	}
	
	// Return the object given his id
	public InspectionTemplatesFields getInspectionTemplateField(long id )
	{
		// Kept outside the try so the finally block can close it whatever path is taken.
		Cursor cursor = null;
		
		// The id is concatenated into the selection, so no selection arguments are passed.
		try
		{
			// Open the database
			open();			
			// Query the field with the given id
			cursor = database.query( "inspection_templates_fields", allColumns, "_id = " + id, null, null, null, null );
			// If there's exactly one
			if( cursor.getCount() == 1 )
			{
				// Moves the cursor to the first
				cursor.moveToFirst();
				// Get the field from the cursor
				InspectionTemplatesFields field = cursorToInspectionTemplateField( cursor );
				// Return the field
				return field;
			}
			else
				return null;	
		}
		catch( Exception exc )
		{
			// Errors and zero or several matches all give null, so callers cannot tell a missing
			// row from a failure.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
			return null;
		}
		finally
		{
			// Close the cursor
			if( cursor != null && !cursor.isClosed() )
			{
				// Both branches end in close(), which does nothing, so the connection stays open
				// after every call.
				cursor.close();
				// Close the connection to the database
				close();
			}
			else
				// Close the connection to the database
				close();
		}
	}

	// Return the object given its remote id
	public InspectionTemplatesFields getInspectionTemplateFieldFromDatabaseId(long id )
	{
		// Kept outside the try so the finally block can close it on every path.
		Cursor cursor = null;

		// Looks up by the remote id; unlike the templates lookup, duplicates just give null and no
		// rows are deleted.
		try
		{
			// Open the database
			open();
			// Query the field with the given remote id
			cursor = database.query( "inspection_templates_fields", allColumns, "databaseId = " + id, null, null, null, null );
			// If there's exactly one
			if( cursor.getCount() == 1 )
			{
				// Moves the cursor to the first
				cursor.moveToFirst();
				// Get the field from the cursor
				InspectionTemplatesFields field = cursorToInspectionTemplateField( cursor );
				// Return the field
				return field;
			}
			else
				return null;
		}
		catch( Exception exc )
		{
			// Logged only; callers see null for any exception.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
			return null;
		}
		finally
		{
			// Close the cursor
			if( cursor != null && !cursor.isClosed() )
			{
				// The cursor is closed here even on the early returns, since finally runs after
				// the return value is taken.
				cursor.close();
				// Close the connection to the database
				close();
			}
			else
				// Close the connection to the database
				close();
		}
	}
	
	// Delete the field with the given id
	public void deleteInspectionTemplateField( long id )
	{
		// A row that does not exist is not an error; delete simply affects zero rows.
		try
		{
			// Open the database
			open();			
			// Delete the row
			database.delete( "inspection_templates_fields", "_id = " + id, null );
		}
		catch( Exception exc )
		{
			// Failures are only logged, so the caller never learns whether the row was removed.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
		}
		finally
		{
			// Close the connection to the database
			close();
		}
	}
	
	// Return a cursor with all the fields
	public Cursor getAllInspectionsTemplateFields()
	{
		// No finally here, because the cursor is returned open and the caller must close it.
		try
		{
			// Open the database
			open();			
			// Get a cursor with all the elements
			return database.query( "inspection_templates_fields", allColumns, "", null, null, null, null );
		}
		catch( Exception exc )
		{
			// Returns null on failure, so callers have to check before iterating.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
			return null;
		}
	}
	
	// Return a cursor with the fields of the given template id
	public Cursor getAllInspectionsTemplateFieldsFromTemplate(long id )
	{
		// Filters on the local template id column, so it must be given the value stored in
		// inspection_template_id, not a remote id unless that is what was stored.
		try
		{
			// Open the database
			open();			
			// Get a cursor with the fields of the template
			return database.query( "inspection_templates_fields", allColumns, "inspection_template_id = " + id, null, null, null, null );
		}
		catch( Exception exc )
		{
			// Returns null on failure; on success the open cursor belongs to the caller, who must
			// close it.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
			return null;
		}
	}
	
	// Delete the entire database rows
	public void deleteAll()
	{
		// Passing a null where clause removes every field row, for every template.
		try
		{
			// Open the database
			open();			
			// Delete all the rows
			database.delete( "inspection_templates_fields", null, null );
		}
		catch( Exception exc )
		{
			// Failures are only logged; the table may be left unchanged with no sign to the
			// caller.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
		}
		finally
		{
			// Close the connection to the database
			close();
		}
	}
	
	// Get an inspection template field from the given cursor
	public InspectionTemplatesFields cursorToInspectionTemplateField( Cursor cursor )
	{
		// The returned object
		InspectionTemplatesFields field = new InspectionTemplatesFields();
		// Get the field id
		field.id = cursor.getLong( cursor.getColumnIndex( "_id" ) );
		// Get the field remote id
		field.databaseId = cursor.getLong( cursor.getColumnIndex( "databaseId" ) );
		// Get the inspection template id that belongs to
		field.inspection_template_id = cursor.getLong( cursor.getColumnIndex( "inspection_template_id" ) );
		// Get the title of the field
		field.name = cursor.getString( cursor.getColumnIndex( "name" ) );
		// Get the type of the field
		field.type = cursor.getString( cursor.getColumnIndex( "type" ) );
		// Get the available values of the field
		field.avaiable_values = cursor.getString( cursor.getColumnIndex( "available_values" ) );
		// Return the field
		return field;
	}
	
	// Function for generating a field table content values from it's information
	private ContentValues objToValues( InspectionTemplatesFields field )
	{
		// Create the content values object for the insertion to the database
		ContentValues valuesTo = new ContentValues();
		// Add all the information of the field to the object values
		valuesTo.put( "databaseId", field.databaseId );
		// Stores whatever template id the field holds; nothing here checks that such a template
		// row exists.
		valuesTo.put( "inspection_template_id", field.inspection_template_id );
		valuesTo.put( "name", field.name );
		valuesTo.put( "type", field.type );
		// The object field is spelled avaiable_values but the column is available_values; both
		// this put and the cursor read use the column name.
		valuesTo.put( "available_values", field.avaiable_values );
		// Return the content values created
		return valuesTo;
	}
	
	//
	// PRIVATE PROPERTIES
	//

	// Database object to be streamed
	private SQLiteDatabase database;
	// Helper object of the database to open the connection with the database
	private HelperInspectionTemplatesFields dbHelper;

	// Columns of the table in the database
	private String[] allColumns =
	{
		"_id",
		"databaseId",
		"inspection_template_id",
		"name",
		"type",
		"available_values",
	};

	// Context object of the class
	private Context context;
}
