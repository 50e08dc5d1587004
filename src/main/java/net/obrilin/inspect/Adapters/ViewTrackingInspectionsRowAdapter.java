/*
 * Shows tracking inspection rows in a ListView, reusing row views through a view holder kept in
 * each view's tag. getView inflates or reuses a row and passes its holder to configureRow.
 * configureRow fills in the name, a sync-status icon, the creation date and a main photo that
 * loads asynchronously, and wires the photo, send-mail, view and remove buttons. The list given to
 * the constructor is the adapter's own data: the count, lookup and insert/remove overrides, and
 * the removal after a confirmed delete, all work on it directly. A confirmed delete clears the
 * inspection's database records and photo files before the row leaves the list and the view
 * refreshes.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import net.obrilin.inspect.Classes.TrackingInspectionRow;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapeValueDataSource;
import net.obrilin.inspect.Model.DataSource.TrackingInspectionGrapesDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingInspection;
import net.obrilin.inspect.Presenters.Implementations.Async.NotifyOwnerTrackingWS;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.ViewTrackingInspectionActivity;

public class ViewTrackingInspectionsRowAdapter extends ArrayAdapter<TrackingInspectionRow>
{
    Context context;
    /**
     * Backing list for every count, lookup, insert and remove override below; only the two
     * constructors that take a List assign it.
     */
    private List<TrackingInspectionRow> trackingInspectionRowList;
    /**
     * imageLoader and opts are set only by the constructor taking a context, a layout resource and
     * a List, and configureRow uses both whenever a row's main photo file exists.
     */
    ImageLoader imageLoader;
    DisplayImageOptions opts;

    public ViewTrackingInspectionsRowAdapter(Context context, int resource)
    {
        super(context, resource);
        this.context = context;
    }

    public ViewTrackingInspectionsRowAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
        this.context = context;
    }

    public ViewTrackingInspectionsRowAdapter(Context context, int resource, int textViewResourceId, List<TrackingInspectionRow> trackingInspectionRowList)
    {
        super(context, resource, textViewResourceId, trackingInspectionRowList);
        this.context = context;
        this.trackingInspectionRowList = trackingInspectionRowList;
    }

    public ViewTrackingInspectionsRowAdapter(Context context, int resource, List<TrackingInspectionRow> trackingInspectionRowList)
    {
        super(context, resource, trackingInspectionRowList);
        this.context = context;
        this.trackingInspectionRowList = trackingInspectionRowList;
        // The ImageLoader is a process-wide singleton, so it is initialised with the default
        // configuration only on first use and every later adapter shares that setup.
        if(!ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }

        imageLoader = ImageLoader.getInstance();

        // Waits 500 ms before loading and shows the no-photo drawable for an empty URI or a failed
        // load. It decodes at power-of-two sample sizes with 2 bytes per pixel (ARGB_4444) to keep
        // list bitmaps small, honours EXIF orientation, and caches on disk and in memory so
        // scrolling back does not decode again.
        opts = new DisplayImageOptions.Builder().delayBeforeLoading(500)
                .showImageForEmptyUri(R.drawable.ic_nophoto)
                .showImageOnFail(R.drawable.ic_nophoto)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_4444).resetViewBeforeLoading(true)
                .considerExifParams(true).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    public ViewTrackingInspectionsRowAdapter(Context context, int resource, TrackingInspectionRow[] trackingInspectionRows)
    {
        super(context, resource, trackingInspectionRows);
        this.context = context;
    }

    public ViewTrackingInspectionsRowAdapter(Context context, int resource, int textViewResourceId, TrackingInspectionRow[] trackingInspectionRows)
    {
        super(context, resource, textViewResourceId, trackingInspectionRows);
        this.context = context;
    }

    /**
     * There is a single row layout, so every position reports type 0 and any recycled view can be
     * reused for any row.
     */
    int numberOfTypes = 1;
    @Override
    public int getViewTypeCount() {
        return numberOfTypes;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The overrides read and change trackingInspectionRowList directly rather than the base class
     * storage, so the list passed in is the one the ListView shows.
     */
    @Override
    public TrackingInspectionRow getItem(int position)
    {
        return trackingInspectionRowList.get(position);
    }

    /**
     * Only the backing list changes here; nothing in these overrides notifies the view, so callers
     * must trigger the refresh themselves.
     */
    @Override
    public void insert(TrackingInspectionRow iObject, int index)
    {
        trackingInspectionRowList.add(index,iObject);
    }

    @Override
    public void remove(TrackingInspectionRow object)
    {
        trackingInspectionRowList.remove(object);
    }

    @Override
    public int getCount()
    {
        return trackingInspectionRowList.size();
    }

    @Override
    public int getPosition(TrackingInspectionRow item)
    {
        return trackingInspectionRowList.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        TrackingInspectionViewHolder trackingInspectionViewHolder;

        final TrackingInspectionRow trackingInspectionRow = this.getItem(position);

        // A null convertView means nothing can be recycled, so the row layout is inflated and a
        // new holder caches its child views.
        if(convertView == null)
        {
            view = LayoutInflater.from(getContext())
                                  .inflate(R.layout.tracking_inspection_row,parent,false);

            trackingInspectionViewHolder = new TrackingInspectionViewHolder(view);
            // configureRow returns the same holder it was given, so the tag always holds the
            // holder that the recycled branch reads back.
            view.setTag(configureRow(trackingInspectionViewHolder,trackingInspectionRow));
        }
        else
        {
            view = convertView;
            trackingInspectionViewHolder = (TrackingInspectionViewHolder) view.getTag();
            // A recycled view still shows the previous row's photo, so it is reset to the
            // placeholder before the new row's image, if any, finishes loading.
            trackingInspectionViewHolder.ivMainPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_nophoto));
            view.setTag(configureRow(trackingInspectionViewHolder,trackingInspectionRow));
        }

        return view;
    }

    private TrackingInspectionViewHolder configureRow(final TrackingInspectionViewHolder trackingInspectionViewHolder, final TrackingInspectionRow trackingInspectionRow)
    {

        trackingInspectionViewHolder.tvInspectionName.setText(trackingInspectionRow.name);

        // Four icons cover the two flags: synced and notified shows ic_mail_sync, synced only
        // shows ic_check, notified only shows ic_mail_unsync, and neither shows ic_hourglass.
        if(trackingInspectionRow.sync)
        {
            if(trackingInspectionRow.notified)
            {
                trackingInspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_mail_sync));
            }
            else
            {
                trackingInspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_check));
            }
        }
        else
        {
            if(trackingInspectionRow.notified)
            {
                trackingInspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_mail_unsync));
            }
            else
            {
                trackingInspectionViewHolder.ivInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_hourglass));
            }
        }

        Timestamp tsTemp = new Timestamp( (trackingInspectionRow.datetime)*1000L );
        Date date = new Date(tsTemp.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss:S");
        // The date label is the "created" string followed by the readable form that Functions
        // builds from the row's datetime value.
        trackingInspectionViewHolder.tvInspectionDate.setText(context.getString(R.string.created) + " " + Functions.getReadableFullDateTime(trackingInspectionRow.datetime,context));

        // Tagging the image view with its current row lets the async load callback check that the
        // view was not recycled for another row meanwhile.
        trackingInspectionViewHolder.ivMainPhoto.setTag(R.id.ivMainPhoto, trackingInspectionRow);
        // A row without a main photo skips the load, and the else branch clears any click listener
        // left over from a recycled row.
        if(trackingInspectionRow.mainPhoto != null)
        {
            String photoPath = Functions.getPhotosPath(context) + "/" + trackingInspectionRow.mainPhoto;
            File photoFile = new File(photoPath);
            // Loading is attempted only if the file is on disk; otherwise the view keeps the
            // placeholder set for it.
            if(photoFile.exists())
            {
                // loadImage is given no target view, so the bitmap reaches the screen only through
                // the listener below.
                imageLoader.loadImage("file://" + Functions.getPhotosPath(context) + "/" + trackingInspectionRow.mainPhoto, opts, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The tag check compares by reference: if the view was rebound to row B
                        // while row A's photo loaded, the tag is B and A's bitmap is dropped
                        // instead of showing on B's row.
                        if(loadedImage != null && trackingInspectionViewHolder.ivMainPhoto.getTag(R.id.ivMainPhoto) == trackingInspectionRow)
                        {
                            trackingInspectionViewHolder.ivMainPhoto.setImageBitmap(loadedImage);
                        }
                    }

                    // A failed or cancelled load only defers to the base listener, so the image
                    // view keeps its placeholder.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            }

            // Opens the photo in an external viewer through an ACTION_VIEW intent with an image
            // MIME type; the listener is set whenever mainPhoto is non-null, whether or not the
            // file check passed.
            trackingInspectionViewHolder.ivMainPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent();
                    intentGallery.setAction(android.content.Intent.ACTION_VIEW);
                    intentGallery.setDataAndType(Uri.parse("file://" + Functions.getPhotosPath(context) + "/" + trackingInspectionRow.mainPhoto), "image/*");
                    context.startActivity(intentGallery);
                }
            });
        }
        else
        {
            trackingInspectionViewHolder.ivMainPhoto.setOnClickListener(null);
        }

        // The send-mail button is hidden first and shown only for synced rows with a parcel, so a
        // recycled row never keeps its old visibility.
        trackingInspectionViewHolder.ibSendMail.setVisibility(View.GONE);
        if(trackingInspectionRow.sync)
        {
            if(trackingInspectionRow.parcel_id != 0)
            {
                trackingInspectionViewHolder.ibSendMail.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached on every bind whether or not the button is visible; visibility
        // alone decides if the user can reach it.
        trackingInspectionViewHolder.ibSendMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The notify task receives the row's databaseId rather than its local id and runs
                // on the thread pool, so several notifications can run at once.
                NotifyOwnerTrackingWS notifyOwnerTrackingWS = new NotifyOwnerTrackingWS(trackingInspectionRow.databaseId,context);
                notifyOwnerTrackingWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        trackingInspectionViewHolder.ibViewInspection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // The detail screen receives both the local id and the database id of the
                // inspection.
                intent.putExtra("tracking_id",trackingInspectionRow.id);
                intent.putExtra("database_tracking_id",trackingInspectionRow.databaseId);
                intent.setClass(context,ViewTrackingInspectionActivity.class);
                context.startActivity(intent);
            }
        });

        trackingInspectionViewHolder.ibRemoveInspection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is deleted until the user confirms; the negative button just dismisses
                // the dialog.
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.deleteInspection)
                        .setMessage(R.string.sureDeleteInspection)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                TrackingInspectionDataSource trackingInspectionDataSource = DatabaseSingleton.getTrackingInspectionDataSource(context);
                                TrackingInspectionGrapesDataSource trackingInspectionGrapesDataSource = DatabaseSingleton.getTrackingInspectionGrapesDataSource(context);
                                TrackingInspectionGrapeValueDataSource trackingInspectionGrapeValueDataSource = DatabaseSingleton.getTrackingInspectionGrapeValueDataSource(context);

                                // The inspection is read before anything is deleted so its photo
                                // file names are still available for removal further down.
                                TrackingInspection trackingInspection = trackingInspectionDataSource.getTrackingInspection(trackingInspectionRow.id);

                                Cursor cTrackingInspectionGrapes = trackingInspectionGrapesDataSource.getAllTrackingInspectionGrapesFromInspection(trackingInspectionRow.id);

                                // The cursor is closed whenever it is not null, even when it has no rows.
                                if(cTrackingInspectionGrapes != null && cTrackingInspectionGrapes.moveToFirst())
                                {
                                    do
                                    {
                                        // Grape values are deleted grape by grape first, because
                                        // their grape ids are reachable only through the grape
                                        // rows that are deleted next.
                                        trackingInspectionGrapeValueDataSource.deleteTrackingInspectionGrapeValuesFromGrape(trackingInspectionGrapesDataSource.cursorToTrackingInspectionGrape(cTrackingInspectionGrapes).id);

                                    }
                                    while(cTrackingInspectionGrapes.moveToNext());
                                }

                                if(cTrackingInspectionGrapes != null)
                                {
                                    cTrackingInspectionGrapes.close();
                                }

                                // The grape rows go only after their values, leaving no values
                                // whose grape is already gone.
                                trackingInspectionGrapesDataSource.deleteTrackingInspectionGrapesFromInspection(trackingInspectionRow.id);

                                // When the inspection cannot be read, the photo files are left in
                                // place but the grapes, the inspection record and the list row are
                                // still removed.
                                if(trackingInspection != null)
                                {
                                    File file1 = new File(Functions.getPhotosPath(context) + "/" + trackingInspection.photo_path_1);

                                    if(file1.exists())
                                    {
                                        file1.delete();
                                    }

                                    File file2 = new File(Functions.getPhotosPath(context) + "/" + trackingInspection.photo_path_2);
                                    if(file2.exists())
                                    {
                                        file2.delete();
                                    }

                                    File file3 = new File(Functions.getPhotosPath(context) + "/" + trackingInspection.photo_path_3);
                                    if(file3.exists())
                                    {
                                        file3.delete();
                                    }
                                }

                                // The database record goes first, then the same row object is
                                // removed from the backing list and the ListView is redrawn so the
                                // row disappears.
                                trackingInspectionDataSource.deleteTrackingInspection(trackingInspectionRow.id);
                                trackingInspectionRowList.remove(trackingInspectionRow);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        return trackingInspectionViewHolder;
    }

    /**
     * Looks up each child view once per inflated row so that rebinding a recycled row costs no
     * findViewById calls; it is stored in the row view's tag.
     */
    public static class TrackingInspectionViewHolder
    {
        public TextView tvInspectionName;
        public ImageButton ibSendMail;
        public ImageButton ibViewInspection;
        public ImageView ivInspectionSyncStatus;
        public TextView tvInspectionDate;
        public ImageView ivMainPhoto;
        public ImageButton ibRemoveInspection;

        public TrackingInspectionViewHolder(View view)
        {
            tvInspectionName = view.findViewById(R.id.tvInspectionName);
            ibSendMail = view.findViewById(R.id.ibSendMail);
            ibViewInspection = view.findViewById(R.id.ibViewInspection);
            ivInspectionSyncStatus = view.findViewById(R.id.ivInspectionSyncStatus);
            tvInspectionDate = view.findViewById(R.id.tvInspectionDate);
            ivMainPhoto = view.findViewById(R.id.ivMainPhoto);
            ibRemoveInspection = view.findViewById(R.id.ibRemoveInspection);
        }
    }

}
