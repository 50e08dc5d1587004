package net.obrilin.inspect.Model.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obrilin.inspect.Model.Helpers.HelperInspectionTemplates;
import net.obrilin.inspect.Model.Materialization.InspectionTemplates;

/**
 * Clase que contiene las funciones necesarias para estar interactuando con la base de datos de los templates de las
 * inspecciones, creando, borrando y obteniendo la información guardada
 */
public class InspectionTemplatesDataSource
{
	//
	// FUNCTIONS
	//

	// This is the constructor of the class InspectionTemplatesDataSource, it needs to have the actual context
	// to be able to use HelperInspectionTemplates properly
	public InspectionTemplatesDataSource( Context context )
	{
		// Sets the given context
		this.context = context;
		// Get an instance of the actual HelperInspectionTemplates object
		dbHelper = HelperInspectionTemplates.getInstance( context );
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

	// Insert the given template inspection on the database and return the template inspection created
	public InspectionTemplates createInspectionTemplate(InspectionTemplates template )
	{
		// Any failure is only logged and the template comes back with its id set to -1, the same
		// value a failed insert through the return value sets.
		try
		{
			// Open the database
			open();
			// Insert the new template on the database
			template.id = database.insert( "inspection_templates", null, objToValues( template ) );
		}
		catch( Exception exc )
		{
			// Log.e rejects a null message, so the message is passed through String.valueOf.
			template.id = -1;
			exc.printStackTrace();
			Log.e( "inspect", String.valueOf( exc.getMessage() ) );
		}
		finally
		{
			// Close the database
			close();
		}

		// Return the template inspection created
		return template;
	}
	
	// Return the object given his id
	public InspectionTemplates getInspectionTemplate(long id )
	{
		// Kept outside the try so the finally block can close it whatever path is taken.
		Cursor cursor = null;
		
		// The id is concatenated into the selection, which is fine for a long but means the query
		// takes no selection arguments.
		try
		{
			// Open the database
			open();			
			// Query the template with the given id
			cursor = database.query( "inspection_templates", allColumns, "_id = " + id, null, null, null, null );
			// If there's exactly one
			if( cursor.getCount() == 1 )
			{
				// Moves the cursor to the first
				cursor.moveToFirst();
				// Get the template from the cursor
				InspectionTemplates template = cursorToInspectionTemplate( cursor );
				// Return the template
				return template;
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
	public InspectionTemplates getInspectionTemplateFromDatabaseId(long id )
	{
		// Kept outside the try so the finally block can close it on every path.
		Cursor cursor = null;

		// Looks up by the remote id rather than the local _id.
		try
		{
			// Open the database
			open();
			// Query the template with the given remote id
			cursor = database.query( "inspection_templates", allColumns, "databaseId = " + id, null, null, null, null );
			// If there's exactly one
			if( cursor.getCount() == 1 )
			{
				// Moves the cursor to the first
				cursor.moveToFirst();
				// Get the template from the cursor
				InspectionTemplates template = cursorToInspectionTemplate( cursor );
				// Return the template
				return template;
			}
			else if( cursor.getCount() > 1 )
			{
				// Duplicated entries: delete all the templates
				deleteAll();
				// Two rows with the same remote id make the whole table get wiped before returning
				// null, so a later lookup finds nothing until it is filled again.
				return null;
			}
			else
				return null;
		}
		catch( Exception exc )
		{
			// Logged only; any exception, including one from the wipe above, is reported as null.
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
	
	// Delete the template with the given id
	public void deleteInspectionTemplate( long id )
	{
		// A row that does not exist is not an error; delete simply affects zero rows.
		try
		{
			// Open the database
			open();			
			// Delete the row
			database.delete( "inspection_templates", "_id = " + id, null );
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
	
	// Delete the entire database rows
	public void deleteAll()
	{
		// Passing a null where clause removes every row of the table.
		try
		{
			// Open the database
			open();			
			// Delete all the rows
			database.delete( "inspection_templates", null, null );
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
	
	// Return a cursor with all the templates
	public Cursor getAllInspectionsTemplates()
	{
		// No finally here, because the cursor is returned open and the caller must close it.
		try
		{
			// Open the database
			open();			
			// Get a cursor with all the elements
			return database.query( "inspection_templates", allColumns, "", null, null, null, null );
		}
		catch( Exception exc )
		{
			// Returns null on failure, so callers have to check before iterating.
			exc.printStackTrace();
			Log.e( "inspect", exc.getMessage() );
			return null;
		}
	}
	
	// Get an inspection template from the given cursor
	public InspectionTemplates cursorToInspectionTemplate( Cursor cursor )
	{
		// The retuned inspection template
		InspectionTemplates template = new InspectionTemplates();
		// Get the template id
		template.id = cursor.getLong( cursor.getColumnIndex( "_id" ) );
		// Get the template remote id
		template.databaseId = cursor.getLong( cursor.getColumnIndex( "databaseId" ) );
		// Get the name of the template
		template.name = cursor.getString( cursor.getColumnIndex( "name" ) );
		// Return the template inspection object
		return template;
	}
	
	// Function for generating a template table content values from it's information
	private ContentValues objToValues( InspectionTemplates template )
	{
		// Create the content values object for the insertion to the database
		ContentValues valuesTo = new ContentValues();
		// Add all the information of the template to the object values
		valuesTo.put( "databaseId", template.databaseId );
		// The local _id is not put, so SQLite assigns a new one on each insert.
		valuesTo.put( "name", template.name );
		// Return the content values created
		return valuesTo;
	}
	
	//
	// PRIVATE PROPERTIES
	//

	// Database object to be streamed
	private SQLiteDatabase database;
	// Helper object of the database to open the connection with the database
	private HelperInspectionTemplates dbHelper;

	// Columns of the table in the database
	private String[] allColumns =
	{
		"_id",
		"databaseId",
		"name",
	};

	// Context object of the class
	private Context context;
}
