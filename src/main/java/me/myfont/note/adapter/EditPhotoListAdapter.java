/*
 * Feeds a list of PhotoInfo entries into grid cells. Each cell shows either a photo with an
 * optional delete button or a single add-image placeholder. Binding picks the look from each
 * entry's add-icon flag and hands the image to GalleryFinal's configured image loader. A delete
 * click removes the entry from the adapter's data list. It keeps one add placeholder at the end
 * while fewer than six entries remain, redraws every cell, and then asks the AlbumsActivity to
 * refresh its selection state.
 */
package me.myfont.note.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.finalteam.toolsfinal.adapter.ViewHolderAdapter;

import java.util.List;

import me.myfont.note.R;
import me.myfont.note.ui.common.AlbumsActivity;
import me.myfont.note.util.Logger;

/**
 * isAddImageIcon用来在添加小图标和图片的选择之间实现切换
 */
public class EditPhotoListAdapter extends ViewHolderAdapter {
    /**
     * Used for drawable lookups during binding and told to refresh its selection state after each
     * delete.
     */
    private AlbumsActivity activity;
    private int itemWidth;

    @Override
    public void onBindViewHolder(ViewHolderAdapter.ViewHolder holder, int position) {
        bindEditItem((EditPhotoHolder) holder, position);
    }

    @Override
    public ViewHolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEditHolder(parent, viewType);
    }

    public EditPhotoListAdapter(AlbumsActivity activity, List<PhotoInfo> datas, int itemWidth) {
        super(activity, datas);
        this.activity = activity;
        // Only a fifth of the given width is kept: passing 1000 stores 200.
        this.itemWidth = itemWidth / 5;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     * @return
     */
    public EditPhotoHolder createEditHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.gf_adapter_edit_list, parent);
        return new EditPhotoHolder(view);
    }

    /**
     * 实现小图标的显示，包括两种状态，一种是只有一个添加小图标，一种是有删除property_cancel，并加载图片
     * @param holder
     * @param position
     */
    public void bindEditItem(EditPhotoHolder holder, int position) {
        // Reads straight from the adapter's data list, which DeleteClickListener also edits. A
        // null entry skips every update, so a recycled holder keeps whatever it showed before.
        PhotoInfo photoInfo = (PhotoInfo) getDatas().get(position);
        if(photoInfo != null) {
            String path = photoInfo.getPhotoPath();
            // For the add placeholder, the delete button is hidden and the add drawable is given
            // to the loader as the default image for whatever path the entry holds.
            if(photoInfo.isAddImageIcon()){
                holder.photoView.setVisibility(View.VISIBLE);
                holder.deleteView.setVisibility(View.GONE);
                Drawable drawable=activity.getResources().getDrawable(R.drawable.albums_add_image);
                GalleryFinal.getCoreConfig().getImageLoader().displayImage(activity,path, holder.photoView, drawable, 100,100);
            }else{
                //设置要显示的图片初始状态
                Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_gf_default_photo);
                GalleryFinal.getCoreConfig().getImageLoader().displayImage(activity, path,holder.photoView,drawable, 100,100);
                // Delete is offered only when GalleryFinal's function config allows multi-select;
                // in single-select mode photos show without it.
                if(!GalleryFinal.getFunctionConfig().isMutiSelect()) {
                    holder.deleteView.setVisibility(View.GONE);
                }else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
                // The listener keeps the position from bind time. Each delete ends in
                // notifyDataSetChanged, so every cell is rebound and gets a listener holding its
                // new position.
                holder.deleteView.setOnClickListener(new DeleteClickListener(position));
            }
        }
    }

    private class DeleteClickListener implements View.OnClickListener {

        private int position;
        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            //当前的photoInfo
            PhotoInfo photoInfo = (PhotoInfo) getDatas().get(position);
            // Keeps the add placeholder in the list even if a click reaches its delete view.
            if(photoInfo.isAddImageIcon()){
                return;//点击了加号， 直接return
            }
            Logger.error("dev","onClick PhotoInfo:"+photoInfo.toString());
            // A failing remove is only printed; the method still goes on to the size check and the
            // refresh.
            try {
                //删除后，下面的会跟着移动
                PhotoInfo tmpInfo = (PhotoInfo) getDatas().remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps an add placeholder available while there is room. Five photos plus the
            // placeholder, minus one, leaves five entries with the placeholder present, so nothing
            // is added. Six photos minus one leaves five with no placeholder, so one is appended,
            // giving six.
            if(getDatas().size() < 6){

                boolean existAddPic = false;
                for(Object tmpInfo : getDatas()){
                    if(((PhotoInfo) tmpInfo).isAddImageIcon()){
                        existAddPic = true;
                        break;
                    }
                }

                //本队列中没有"+"号 ，则在队列中加入一个
                if(!existAddPic) {
                    PhotoInfo defaultPhotoInfo = new PhotoInfo();
                    defaultPhotoInfo.setAddImageIcon(true);
                    getDatas().add(defaultPhotoInfo);//添加到尾部
                }
            }
            // Redraws every cell because all later positions have shifted, then lets the activity
            // update its selection state.
            notifyDataSetChanged();
            activity.refreshSelectionState();
        }
    }

    public class EditPhotoHolder extends ViewHolderAdapter.ViewHolder {
        //显示图片
        GFImageView photoView;
        //删除字样
        ImageView deleteView;

        /**
         * Looks up the photo and delete views once per holder so binding can use them directly.
         */
        public EditPhotoHolder(View view) {
            super(view);
            photoView = (GFImageView) view.findViewById(R.id.iv_photo);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

}
