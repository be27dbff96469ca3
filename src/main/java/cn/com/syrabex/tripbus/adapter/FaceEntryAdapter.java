/*
 * Binds face entries in a BaseQuickAdapter list, one card per FaceModel, and turns the card's
 * buttons into OnFaceHandleListener callbacks. The face switch value picks the card style and
 * button label and also guards actions. Toggling needs a picture, and re-import or delete is
 * refused with a toast while the switch is open. Row 0, counted after header rows are removed, has
 * no delete button, and its history uses cus instead of sub.
 */
package cn.com.syrabex.tripbus.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrabex.common.utils.GlideUtil;
import cn.com.syrabex.common.utils.StringUtil;
import cn.com.syrabex.common.widget.CustomToast;
import cn.com.syrabex.tripbus.App;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.model.FaceModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FaceEntryAdapter extends BaseQuickAdapter<FaceModel, BaseViewHolder> {
    /**
     * Values of FaceModel's face switch, compared ignoring case.
     */
    public static final String FACE_SWITCH_CLOSE = "0";
    public static final String FACE_SWITCH_OPEN = "1";
    private OnFaceHandleListener mOnFaceHandleListener;

    public FaceEntryAdapter(int layoutResId) {
        super(layoutResId);
    }

    public interface OnFaceHandleListener {
        void onOpen(String cus, String subcus, int position);

        void onClose(String cus, String subcus, int position);

        void onHistory(String cus);

        void onReImport(String cus, String subcus, int position);

        void onDelete(String cus, String subcus, int position);
    }


    protected void bindFaceItem(BaseViewHolder holder, FaceModel item) {
        // Index among data items with adapter header rows subtracted, so listeners receive the
        // data index.
        final int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        final View faceView = holder.getView(R.id.item_face_view);
        final TextView handleFace = holder.getView(R.id.item_handle_face);
        final ImageView faceImage = holder.getView(R.id.item_face_image);
        final TextView faceRecord = holder.getView(R.id.item_face_ride_record);
        final TextView reImport = holder.getView(R.id.item_re_import);
        final TextView faceDelete = holder.getView(R.id.item_sub_delete);
        // Passes through StringUtil.doEmpty with FACE_SWITCH_CLOSE as the second argument; any
        // value other than FACE_SWITCH_OPEN styles the card as closed.
        String face_switch = StringUtil.doEmpty(item.getFace_switch(), FACE_SWITCH_CLOSE);
        if (face_switch.equalsIgnoreCase(FACE_SWITCH_OPEN)) {
            faceView.setBackgroundResource(R.drawable.icon_face_bg_blue);
            handleFace.setText(R.string.close);
            handleFace.setBackgroundResource(R.drawable.shape_face_gray);
        } else {
            faceView.setBackgroundResource(R.drawable.icon_face_bg_gray);
            handleFace.setText(R.string.open);
            handleFace.setBackgroundResource(R.drawable.shape_face_blue);
        }
        // Requests the picture at 600 by 800 through GlideUtil, using the application context.
        GlideUtil.loadImageView(App.getContext(), item.getPic(), 600, 800, faceImage);

        handleFace.setOnClickListener(v -> {
            // A card without a picture cannot be switched; the toast asks the user to enter a face
            // first.
            if ("".equals(item.getPic()) || item.getPic() == null) {
                CustomToast.info(mContext, "请先录入人脸");
            } else {
                // face_switch is captured at bind time, so the item must be rebound after a switch
                // change for later taps to see the new state. A value other than 0 or 1 triggers
                // neither callback.
                if (face_switch.equalsIgnoreCase(FACE_SWITCH_CLOSE)) {
                    if (mOnFaceHandleListener != null) {
                        mOnFaceHandleListener.onOpen(item.getCus(), item.getSub(), position);
                    }
                } else if (face_switch.equalsIgnoreCase(FACE_SWITCH_OPEN)) {
                    if (mOnFaceHandleListener != null) {
                        mOnFaceHandleListener.onClose(item.getCus(), item.getSub(), position);
                    }
                }
            }
        });

        faceRecord.setOnClickListener(v -> {
            if (mOnFaceHandleListener != null) {
                // Row 0 reports its cus id, and every other row reports its sub id.
                mOnFaceHandleListener.onHistory(position == 0 ? item.getCus() : item.getSub());
            }
        });

        reImport.setOnClickListener(v -> {
            if (mOnFaceHandleListener != null) {
                if (face_switch.equalsIgnoreCase(FACE_SWITCH_OPEN)) {
                    CustomToast.info(mContext, "请先关闭人脸功能，再重新导入");
                    return;
                }

                mOnFaceHandleListener.onReImport(item.getCus(), item.getSub(), position);
            }
        });
        // Row 0 cannot be deleted, so its delete button is hidden.
        faceDelete.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        faceDelete.setOnClickListener(v -> {
            if (mOnFaceHandleListener != null) {
                if (face_switch.equalsIgnoreCase(FACE_SWITCH_OPEN)) {
                    CustomToast.info(mContext, "请先关闭人脸功能，再删除！");
                    return;
                }
                mOnFaceHandleListener.onDelete(item.getCus(), item.getSub(), position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, FaceModel item) {
        bindFaceItem(holder, item);
    }

    public void setOnFaceHandleListener(OnFaceHandleListener listener) {
        this.mOnFaceHandleListener = listener;
    }
}
