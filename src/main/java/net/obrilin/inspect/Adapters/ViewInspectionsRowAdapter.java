/*
 * Backs a list of inspection rows: each row shows the inspection name, a status icon built from
 * its sync and notified flags, its creation time and a thumbnail of its main photo, which is
 * loaded asynchronously from the photos folder. getView inflates or recycles a row and hands its
 * view holder to configureRow. configureRow fills the views and attaches click handlers that open
 * the photo, start the owner notification task, open the inspection details screen, or delete the
 * inspection after confirmation. Count, lookup, insert and remove all work on the
 * inspectionRowList field, which the delete handler also edits before calling
 * notifyDataSetChanged.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.obrilin.inspect.Classes.InspectionRow;
import net.obrilin.inspect.Model.DataSource.InspectionsDataSource;
import net.obrilin.inspect.Model.DataSource.InspectionsFieldsValuesDataSource;
import net.obrilin.inspect.Model.Materialization.Inspections;
import net.obrilin.inspect.Presenters.Implementations.Async.NotifyOwner;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.ViewInspectionActivity;

public class ViewInspectionsRowAdapter extends ArrayAdapter<InspectionRow> {
	ImageLoader imageLoader;
	Context context;
	/**
	 * Returned by getViewTypeCount. getItemViewType returns 0 for every position, so every row
	 * uses one layout and any recycled view fits any position.
	 */
	int numberOfTypes = 1;
	DisplayImageOptions opts;
	/**
	 * The list that the overrides below read and change; the delete handler in configureRow also
	 * removes rows from it.
	 */
	private List<InspectionRow> inspectionRowList;
	public ViewInspectionsRowAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	public ViewInspectionsRowAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.context = context;
	}

	public ViewInspectionsRowAdapter(Context context, int resource,
			int textViewResourceId, List<InspectionRow> inspectionRowList) {
		super(context, resource, textViewResourceId, inspectionRowList);
		this.context = context;
		this.inspectionRowList = inspectionRowList;
	}

	public ViewInspectionsRowAdapter(Context context, int resource,
			int textViewResourceId, InspectionRow[] a_inspectionRow) {
		super(context, resource, textViewResourceId, a_inspectionRow);
		this.context = context;
	}

	/**
	 * Sets up the shared image loader and the display options that configureRow passes to each
	 * thumbnail load. The singleton is initialised with a default configuration only if it has not
	 * been initialised yet.
	 */
	public ViewInspectionsRowAdapter(Context context, int textViewResourceId,
			List<InspectionRow> inspectionRowList) {
		super(context, textViewResourceId, inspectionRowList);
		this.context = context;
		this.inspectionRowList = inspectionRowList;
		
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context));
		}
		
		imageLoader = ImageLoader.getInstance();
		
		// The options wait 500 ms before loading and show ic_nophoto for an empty URI or a
		// failure. They decode at a power-of-two sample size, use 2 bytes per pixel (ARGB_4444,
		// where ARGB_8888 uses 4), honour EXIF orientation, and cache in memory and on disk.
		opts = new DisplayImageOptions.Builder()
				.delayBeforeLoading(500)
				.showImageForEmptyUri(R.drawable.ic_nophoto)
				.showImageOnFail(R.drawable.ic_nophoto)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.build();

	}

	public ViewInspectionsRowAdapter(Context context, int resource, InspectionRow[] a_inspectionRow) {
		super(context, resource, a_inspectionRow);
		this.context = context;
	}
	
	@Override
	public int getViewTypeCount() {
		return numberOfTypes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A non-null convertView is a recycled row that already carries its InspectionViewHolder
		// as its tag.
		View row = convertView;
		InspectionRow inspectionRow = getItem(position);
		
		// A fresh row has its child views looked up once into a new holder, which is stored as the
		// row's tag for later reuse.
		if (row == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.inspection_row, parent, false);
			InspectionViewHolder inspectionViewHolder = new InspectionViewHolder(row);
			inspectionViewHolder = configureRow(inspectionViewHolder, inspectionRow);
			row.setTag(inspectionViewHolder);
		} else {
			InspectionViewHolder inspectionViewHolder = (InspectionViewHolder) row.getTag();
			// The recycled row may still show the previous item's photo, so it is reset to the
			// placeholder first. configureRow sets a bitmap only when a load completes, and starts
			// no load when the row has no photo file.
			inspectionViewHolder.ivMainPhoto.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_nophoto));
			inspectionViewHolder = configureRow(inspectionViewHolder, inspectionRow);
			row.setTag(inspectionViewHolder);
		}

		return row;
	}
	
	/**
	 * These overrides use inspectionRowList directly rather than ArrayAdapter's own storage.
	 * insert and remove do not call notifyDataSetChanged, so callers must call it for the list to
	 * redraw.
	 */
	@Override
	public InspectionRow getItem(int position) {
		return this.inspectionRowList.get(position);
	}
	
	@Override
	public void insert(InspectionRow object, int index) {
		this.inspectionRowList.add(index, object);
	}
	
	
	@Override
	public void remove(InspectionRow object) {
		this.inspectionRowList.remove(object);
	}
	
	@Override
	public int getCount(){
		return this.inspectionRowList.size();
	}
	
	@Override
	public int getPosition(InspectionRow object) {
		return this.inspectionRowList.indexOf(object);
	}
	

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Fills every view of the holder from one row and replaces every click listener, so no
	 * listener from an earlier item survives recycling. Returns the same holder it was given.
	 */
	private InspectionViewHolder configureRow(final InspectionViewHolder inspectionViewHolder, final InspectionRow inspectionRow){
		
		inspectionViewHolder.tvInspectionName.setText(inspectionRow.name);
		
		// The status icon comes from two flags: sync and notified give ic_mail_sync, sync alone
		// gives ic_check, notified alone gives ic_mail_unsync, and neither gives ic_hourglass.
		if (inspectionRow.sync == true){
			if (inspectionRow.notified == true){
				inspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mail_sync));
			} else {
				inspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_check));
			}
		} else {
			if (inspectionRow.notified == true){
				//sync=false,notified=true
				inspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_mail_unsync));
			} else {
				inspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_hourglass));
			}
		}
		
		Timestamp stamp = new Timestamp(inspectionRow.datetime*1000L);
		Date date = new Date(stamp.getTime());
		SimpleDateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss:S");
		// datetime holds seconds and is multiplied by 1000 to get milliseconds, so 1500000000
		// becomes 1500000000000. The 1000L literal makes the multiplication run in long
		// arithmetic.
		inspectionViewHolder.tvInspectionDate.setText(this.context.getString(R.string.created)+" "+Functions.getReadableFullDateTime(inspectionRow.datetime*1000L, this.context));
		
		// The row object itself is the tag, and the load listener compares it by identity. A load
		// that finishes after the view has been rebound to another row is therefore dropped.
		inspectionViewHolder.ivMainPhoto.setTag(inspectionRow);
		if (inspectionRow.mainPhoto != null){
			// Photos are stored by file name under the photos path. A load is requested only when
			// that file exists, so a missing file starts no load.
			File mainPhotoFile = new File (Functions.getPhotosPath(this.context)+"/"+inspectionRow.mainPhoto);
			if (mainPhotoFile.exists()){
				// The bitmap is set on the holder captured here, not on a view passed to the
				// loader, so it is only set while the photo view is still tagged with this item.
				imageLoader.loadImage("file://"+Functions.getPhotosPath(this.context)+"/"+inspectionRow.mainPhoto, opts, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null && inspectionViewHolder.ivMainPhoto.getTag() == inspectionRow){
							inspectionViewHolder.ivMainPhoto.setImageBitmap(loadedImage);
						}
					}
					// Failure and cancellation only defer to the base listener, so the view keeps
					// the image it already shows.
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}
				});
			}

			// This listener is only set when mainPhoto is non-null; otherwise it is cleared so a
			// recycled row does not keep the click listener of an earlier item.
			inspectionViewHolder.ivMainPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the photo's file URI to whichever activity can view images.
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"+Functions.getPhotosPath(context)+"/"+inspectionRow.mainPhoto), "image/*");
					context.startActivity(intent);
				}
			});
		} else {
			inspectionViewHolder.ivMainPhoto.setOnClickListener(null);
		}
		
		inspectionViewHolder.ibSendMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the owner notification for this inspection on the thread-pool executor. It
				// can then run alongside other AsyncTasks instead of queuing behind them on the
				// serial default executor.
				NotifyOwner notifyOwner = new NotifyOwner(inspectionRow.databaseId, inspectionRow.id, context);
				notifyOwner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		inspectionViewHolder.ibViewInspection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Open inspection details
				Intent intent = new Intent();
				// ViewInspectionActivity receives the inspection id and its template id as extras
				// under these keys.
				intent.putExtra("inspection_id", inspectionRow.id);
				intent.putExtra("database_inspection_template_id", inspectionRow.database_inspection_template_id);
				intent.setClass(context, ViewInspectionActivity.class);
				context.startActivity(intent);
			}
		});
		
		inspectionViewHolder.ibRemoveInspection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs only after the positive button is pressed; the negative button
				// just dismisses the dialog.
				new AlertDialog.Builder(context)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(R.string.deleteInspection)
			    .setMessage(R.string.sureDeleteInspection)
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	InspectionsDataSource inspectionsDataSource = DatabaseSingleton.getInspectionsDataSource(context);
			        	InspectionsFieldsValuesDataSource inspectionsFieldsValuesDataSource = DatabaseSingleton.getInspectionsFieldsValuesDataSource(context);
			        	// The stored inspection supplies the three photo file names. Its photo
			        	// files and field values are removed only if the lookup finds it.
			        	Inspections inspection = inspectionsDataSource.getInspection(inspectionRow.id);
			        	if (inspection != null){
			        		File photo1 = new File(Functions.getPhotosPath(context)+"/"+inspection.photo_path_1);
			        		if (photo1.exists())
			        			photo1.delete();
			        		File photo2 = new File(Functions.getPhotosPath(context)+"/"+inspection.photo_path_2);
			        		if (photo2.exists())
			        			photo2.delete();
			        		File photo3 = new File(Functions.getPhotosPath(context)+"/"+inspection.photo_path_3);
			        		if (photo3.exists())
			        			photo3.delete();
			        		// Field values are deleted before the inspection record itself.
			        		inspectionsFieldsValuesDataSource.deleteInspectionsFieldsValueFromInspection(inspectionRow.id);
			        		
			        	}
			        	// The record is deleted and the row is dropped from the list even when the
			        	// lookup returned null. notifyDataSetChanged then redraws the list without
			        	// that row.
			        	inspectionsDataSource.deleteInspection(inspectionRow.id);
			        	inspectionRowList.remove(inspectionRow);
			        	notifyDataSetChanged();
			        }
			    })
			    .setNegativeButton("No", null)
			    .show();
			}
		});
		
		return inspectionViewHolder;
	}
	
	
	/**
	 * Caches the seven child views of an inspection_row layout, so rebinding a recycled row needs
	 * no findViewById calls. Each id must exist in that layout, or findViewById returns null for
	 * its field.
	 */
	public static class InspectionViewHolder {
		public TextView tvInspectionName;
		public ImageButton ibSendMail;
		public ImageButton ibViewInspection;
		public ImageButton ibRemoveInspection;
		public ImageView ivInspectionSyncStatus;
		public TextView tvInspectionDate;
		public ImageView ivMainPhoto;

		public InspectionViewHolder(View row) {
			this.tvInspectionName = (TextView)row.findViewById(R.id.tvInspectionName);
			this.ibSendMail = (ImageButton)row.findViewById(R.id.ibSendMail);
			this.ibViewInspection = (ImageButton)row.findViewById(R.id.ibViewInspection);
			this.ivInspectionSyncStatus = (ImageView)row.findViewById(R.id.ivInspectionSyncStatus);
			this.tvInspectionDate = (TextView)row.findViewById(R.id.tvInspectionDate);
			this.ivMainPhoto = (ImageView)row.findViewById(R.id.ivMainPhoto);
			this.ibRemoveInspection = (ImageButton)row.findViewById(R.id.ibRemoveInspection);
		}
	}
}
