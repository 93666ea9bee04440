/*
 * Builds each row of a list of Comment entities: the reviewer's avatar, nick, time and text, a
 * strip of up to five stars, an optional line naming what was reviewed, and up to three
 * thumbnails. createView inflates a row only when no recycled view is offered and caches its
 * children in a ViewHolder kept in the view's tag; otherwise it rebinds the cached children from
 * the entity at the given position. showStar turns the numeric score into visible stars. The
 * shared imageClickListener opens ImageActivity with the full-size URL that createView left in the
 * clicked thumbnail's tag.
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
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;

import java.util.List;

public class CommentItemAdapter extends EBaseAdapter<Comment> {

	/**
	 * When equal to "only", createView hides the block that names the reviewed target. Any other
	 * value, including null, fills that block. The value is read on each bind, so it affects only
	 * rows bound after setFlag is called.
	 */
	private String flag;
	
    public void setFlag(String flag) {
		this.flag = flag;
	}

	public CommentItemAdapter(Context context,List<Comment> datas,XListView listView) {
        super(context, datas);
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // A null view means there is no row to recycle, so the layout is inflated, its children
        // are looked up once into a ViewHolder stored on the tag, and the click listener is
        // attached. Recycled rows skip all of this and are only rebound below.
        if (view == null) {
            view = mInflater.inflate(R.layout.lv_comment_item, null);
            holder = new ViewHolder();
            holder.tvNick = (TextView) view.findViewById(R.id.tv_nick);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            holder.tvPrefix = (TextView) view.findViewById(R.id.tv_prefix);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvSuffix = (TextView) view.findViewById(R.id.tv_suffix);
            holder.tvCtime = (TextView) view.findViewById(R.id.tv_ctime);
            holder.ivHeader = (ImageView) view.findViewById(R.id.iv_header);
            holder.ivStarOne = (ImageView) view.findViewById(R.id.iv_star_one);
            holder.ivStarTwo = (ImageView) view.findViewById(R.id.iv_star_two);
            holder.ivStarThree = (ImageView) view.findViewById(R.id.iv_star_three);
            holder.ivStarFour = (ImageView) view.findViewById(R.id.iv_star_four);
            holder.ivStarFive = (ImageView) view.findViewById(R.id.iv_star_five);
            holder.rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            holder.rlDesc = (RelativeLayout) view.findViewById(R.id.rl_desc);
            holder.ivImageOne = (ImageView) view.findViewById(R.id.iv_image_one);
            holder.ivImageTwo = (ImageView) view.findViewById(R.id.iv_image_two);
            holder.ivImageThree = (ImageView) view.findViewById(R.id.iv_image_three);
            // All three thumbnails share one listener, which tells them apart only by the URL each
            // carries in its tag.
            holder.ivImageOne.setOnClickListener(imageClickListener);
            holder.ivImageTwo.setOnClickListener(imageClickListener);
            holder.ivImageThree.setOnClickListener(imageClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Comment entity = getData(position);
        holder.tvNick.setText(entity.getNick());
        showStar(entity.getScore(), holder);
        holder.tvCtime.setText(DateUtil.fmtYMDHMS(entity.getCtime()));
        holder.tvContent.setText(entity.getContent());
        // Because the constant is on the left, a null flag takes the else branch instead of
        // throwing.
        if ("only".equals(flag)) {
        	holder.rlDesc.setVisibility(View.GONE);
        }else{
        	// The three labels are cleared first so that a recycled row does not keep the previous
        	// row's text. This matters when the new entity has no target name or a jtype outside
        	// the four handled values.
        	holder.tvPrefix.setText("");
        	holder.tvName.setText("");
        	holder.tvSuffix.setText("");
        	if (PubUtil.isNotEmpty(entity.getJname())) {
        		// The target name passes through PubUtil.getString with 12. Only the jtype values
        		// nurse, doctor, cluber and product get a prefix and suffix placed around it.
        		String jname = PubUtil.getString(entity.getJname(),12);
        		if ("nurse".equals(entity.getJtype())) {
        			holder.tvPrefix.setText("对护理师");
        			holder.tvName.setText(jname);
        			holder.tvSuffix.setText("的评价");
        		}else if ("doctor".equals(entity.getJtype())) {
        			holder.tvPrefix.setText("对医生");
        			holder.tvName.setText(jname);
        			holder.tvSuffix.setText("的评价");
        		}else if ("cluber".equals(entity.getJtype())) {
        			holder.tvPrefix.setText("对会所");
        			holder.tvName.setText(jname);
        			holder.tvSuffix.setText("的评价");
        		}else if ("product".equals(entity.getJtype())) {
        			holder.tvPrefix.setText("对商品");
        			holder.tvName.setText(jname);
        			holder.tvSuffix.setText("的评价");
        		}
        	}
        }
        // The avatar URL is the user header prefix, a slash and the uid. For example, uid 42 gives
        // PRE_USER_HEADER + "/42".
        String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + entity.getUid();
    	ImageLoader.getInstance().displayImage(headerUrl, holder.ivHeader, Config.HEADER_IMG_OPTION);
        
        String[] images = null;
        // images stays null for a null or empty string, and the null later hides the whole image
        // strip.
        if(entity.getImages() != null && !"".equals(entity.getImages())) {
            images = entity.getImages().split(",");
        }
        // Bitmaps are cleared before new loads start so a recycled row does not keep showing the
        // previous entity's thumbnails.
        holder.ivImageOne.setImageBitmap(null);
        holder.ivImageTwo.setImageBitmap(null);
        holder.ivImageThree.setImageBitmap(null);
        if(images != null && images.length > 0) {
            holder.rlImage.setVisibility(View.VISIBLE);
            // Only indexes 0 to 2 map to slots. For example, "a,,c,d" splits into four pieces:
            // slot one gets a, slot two stays blank, slot three gets c, and d is dropped.
            for(int i=0;i<images.length;i++) {
                if(!PubUtil.isEmpty(images[i])){
	                switch (i) {
	                    case 0:
	                        // The displayed image appends a resize query for a fixed 200 by 200
	                        // thumbnail. The tag keeps the plain URL, so a click opens the full
	                        // image.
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
        	holder.rlImage.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Hides all five stars, then reveals them cumulatively by score: above 0 gives one star, 15 or
     * more two, 25 or more three, 35 or more four, and above 45 five. For example, a score of 30
     * shows three stars, 45 shows four, and 0 or less shows none.
     */
    private void showStar(int star, ViewHolder holder){
        holder.ivStarOne.setVisibility(View.GONE);
        holder.ivStarTwo.setVisibility(View.GONE);
        holder.ivStarThree.setVisibility(View.GONE);
        holder.ivStarFour.setVisibility(View.GONE);
        holder.ivStarFive.setVisibility(View.GONE);

        if(star > 0){
            holder.ivStarOne.setVisibility(View.VISIBLE);
        }
        if(star>=15){
            holder.ivStarTwo.setVisibility(View.VISIBLE);
        }
        if(star>=25){
            holder.ivStarThree.setVisibility(View.VISIBLE);
        }
        if(star>=35){
            holder.ivStarFour.setVisibility(View.VISIBLE);
        }
        if(star>45){
            holder.ivStarFive.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The tag is cast to String, so thumbnails must only ever be tagged with Strings or null. A
     * missing or empty URL makes the click do nothing.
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
     * Holds the looked-up child views of one row so a recycled row can be rebound without calling
     * findViewById again.
     */
    static class ViewHolder {
        TextView tvNick = null;
        TextView tvContent = null;
        TextView tvPrefix = null;
        TextView tvName = null;
        TextView tvSuffix = null;
        TextView tvCtime = null;
        ImageView ivHeader = null;
        ImageView ivStarOne = null;
        ImageView ivStarTwo = null;
        ImageView ivStarThree = null;
        ImageView ivStarFour = null;
        ImageView ivStarFive = null;
        RelativeLayout rlImage = null;
        RelativeLayout rlDesc = null;
        ImageView ivImageOne = null;
        ImageView ivImageTwo = null;
        ImageView ivImageThree = null;
    }

}
