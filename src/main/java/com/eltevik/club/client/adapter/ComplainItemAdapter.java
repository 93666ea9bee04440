/*
 * Builds each row of a list of Complain entities: the avatar, nick, name, time and content, plus
 * up to three thumbnails. createView inflates a row only when no recycled view is offered and
 * caches its children in a ViewHolder on the view's tag; otherwise it rebinds those cached
 * children. Each thumbnail's tag holds its full-size URL. imageClickListener reads that tag to
 * open ImageActivity.
 */
package com.eltevik.club.client.adapter;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltevik.club.client.R;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Complain;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class ComplainItemAdapter extends EBaseAdapter<Complain> {

    public ComplainItemAdapter(Context context,List<Complain> datas,XListView listView) {
        super(context, datas);
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // With no view to recycle, the layout is inflated, its children are cached in a ViewHolder
        // on the tag, and the thumbnail listener is attached once. A recycled view reuses all of
        // that.
        if (view == null) {
            view = mInflater.inflate(R.layout.lv_complain_item, null);
            holder = new ViewHolder();
            holder.tvNick = (TextView) view.findViewById(R.id.tv_nick);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvCtime = (TextView) view.findViewById(R.id.tv_ctime);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            holder.ivHeader = (ImageView) view.findViewById(R.id.iv_header);
            holder.ivStarOne = (ImageView) view.findViewById(R.id.iv_star_one);
            holder.ivStarTwo = (ImageView) view.findViewById(R.id.iv_star_two);
            holder.ivStarThree = (ImageView) view.findViewById(R.id.iv_star_three);
            holder.ivStarFour = (ImageView) view.findViewById(R.id.iv_star_four);
            holder.ivStarFive = (ImageView) view.findViewById(R.id.iv_star_five);
            holder.rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            holder.ivImageOne = (ImageView) view.findViewById(R.id.iv_image_one);
            holder.ivImageTwo = (ImageView) view.findViewById(R.id.iv_image_two);
            holder.ivImageThree = (ImageView) view.findViewById(R.id.iv_image_three);
            holder.ivImageOne.setOnClickListener(imageClickListener);
            holder.ivImageTwo.setOnClickListener(imageClickListener);
            holder.ivImageThree.setOnClickListener(imageClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Complain entity = getData(position);
        holder.tvNick.setText(entity.getNick());
        holder.tvName.setText(entity.getName());
        holder.tvCtime.setText(DateUtil.fmtYMDHMS(entity.getCtime()));
        holder.tvContent.setText(entity.getContent());
        // The avatar URL is the user header prefix, a slash and the uid. For example, uid 7 gives
        // PRE_USER_HEADER + "/7".
        String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + entity.getUid();
    	ImageLoader.getInstance().displayImage(headerUrl, holder.ivHeader, Config.HEADER_IMG_OPTION);
        String[] images = null;
        // A null or empty images string leaves images null, which hides the image strip below.
        if(entity.getImages() != null && !"".equals(entity.getImages())) {
            images = entity.getImages().split(",");
        }
        // Both bitmaps and tags are reset. A recycled row therefore neither shows nor opens the
        // previous entity's images when this entity has fewer of them.
        holder.ivImageOne.setImageBitmap(null);
        holder.ivImageTwo.setImageBitmap(null);
        holder.ivImageThree.setImageBitmap(null);
        holder.ivImageOne.setTag(null);
        holder.ivImageTwo.setTag(null);
        holder.ivImageThree.setTag(null);
        if(images != null && images.length > 0) {
            holder.rlImage.setVisibility(View.VISIBLE);
            // At most three slots are filled. Blank pieces leave a slot empty.
            for(int i=0;i<images.length;i++) {
                if(!PubUtil.isEmpty(images[i])){
	                switch (i) {
	                    case 0:
	                        // The loader gets the URL with a resize query for a fixed 200 by 200
	                        // thumbnail. The tag keeps the plain URL so a click opens the
	                        // full-size image.
	                        ImageLoader.getInstance().displayImage(images[0]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageOne, Config.NORMAL_IMG_OPTION) ;
	                        holder.ivImageOne.setTag(images[0]);
	                        break;
	                    case 1:
	                        ImageLoader.getInstance().displayImage(images[1]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageTwo, Config.NORMAL_IMG_OPTION) ;
	                        holder.ivImageTwo.setTag(images[1]);
	                        break;
	                    case 2:
	                        ImageLoader.getInstance().displayImage(images[2]+"?x-oss-process=image/resize,m_fixed,h_200,w_200", holder.ivImageThree, Config.NORMAL_IMG_OPTION) ;
	                        holder.ivImageThree.setTag(images[2]);
	                        break;
	                    default:
	                        break;
	                    }
                }
            }
        
        }else{
        	// A row with no images collapses the whole strip, so it takes no space.
        	holder.rlImage.setVisibility(View.GONE);
        }
        return view;
    }
    
    
    /**
     * The tag is cast to String and only a non-empty URL starts ImageActivity, so slots reset to a
     * null tag ignore clicks.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String url = (String)v.getTag();
            if (PubUtil.isNotEmpty(url)) {
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("image", url);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        TextView tvNick = null;
        TextView tvName = null;
        TextView tvCtime = null;
        TextView tvContent = null;
        ImageView ivHeader = null;
        ImageView ivStarOne = null;
        ImageView ivStarTwo = null;
        ImageView ivStarThree = null;
        ImageView ivStarFour = null;
        ImageView ivStarFive = null;
        RelativeLayout rlImage = null;
        ImageView ivImageOne = null;
        ImageView ivImageTwo = null;
        ImageView ivImageThree = null;
    }

}
