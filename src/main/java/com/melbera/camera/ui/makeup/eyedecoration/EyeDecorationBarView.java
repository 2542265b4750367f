/*
 * Horizontal bar listing the eye-decoration modules of one category, backed by
 * EyeDecorationAdapter. Row clicks come from an ExposureTracker, which calls this view as its
 * listener. A click is first reported to the StickerBarListener and only then turned into a
 * selection. Other callers set or clear the selection by index or by package name, and every such
 * change goes through a full rebind.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.app.ExposureTracker;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.util.EyeDecorationStore;

import java.util.ArrayList;

public class EyeDecorationBarView extends RelativeLayout implements ExposureTracker.ExposureListener {

    private RecyclerView recyclerView;
    /**
     * Category code last passed to setCategory, passed back unchanged to the listener on each
     * click.
     */
    private int category;
    private EyeDecorationAdapter adapter;
    private StickerBarListener stickerListener;


    public EyeDecorationBarView(Context context) {
        this(context, null);
    }

    public EyeDecorationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeDecorationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.rv_eye_decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new EyeDecorationAdapter();
        // The adapter starts with an empty list, so the bar shows no rows until setCategory is
        // called.
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // The tracker is given to the adapter as well, so both share one instance wired to this
        // view's onItemClick.
        final ExposureTracker exposureTracker = new ExposureTracker(recyclerView, adapter);
        exposureTracker.setListener(this);
        adapter.setExposureTracker(exposureTracker);
    }

    /**
     * Maps the category code to a store module group, e.g. 112 loads getModules(10032). Any code
     * other than 111, 112 or 114 leaves the bar empty.
     */
    public void setCategory(int type) {
        this.category = type;
        ArrayList<StoreOnlineBean> moduleList = new ArrayList<>();
        switch (category) {
            case 111:
                moduleList = EyeDecorationStore.getInstance().getModules(10031);
                break;
            case 112:
                moduleList = EyeDecorationStore.getInstance().getModules(10032);
                break;
            case 114:
                moduleList = EyeDecorationStore.getInstance().getModules(10035);
                break;
            default:
                break;
        }
        adapter.setData(moduleList);
        // Scrolls back to the first item, so a new category never opens part-way along the list.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if (stickerListener != null) {
            stickerListener.onStickerSelected(
                    adapter.getItems().get(position),
                    category,
                    position == adapter.getSelectedIndex(),
                    position
            );
            // only items that are already available get marked as selected
            if(EyeDecorationStore.isAvailable(adapter.getItems().get(position))) {
                adapter.setSelected(position, null);
            }
        }
    }

    public void setSelect(int index) {
        if (adapter != null) {
            adapter.setSelected(index, null);
        }
    }

    /**
     * Selects the first item whose package name equals the editor's tag. A null or empty tag, or
     * no match, leaves the selection unchanged.
     */
    public void setSelectByName(EyeDecorationEditor editor) {
        String tag = editor.getTag();
        if (tag == null || tag.equals(""))
            return;

        int matchIndex = -1;
        for (int index = 0; index < adapter.getItems().size(); index++) {
            StoreOnlineBean bean = adapter.getItems().get(index);
            String pkgName = bean.getPkgName();
            if (pkgName.equals(tag)) {
                matchIndex = index;
                break;
            }
        }
        if (matchIndex >= 0) {
            setSelect(matchIndex);
        }
    }

    /**
     * Same effect as deselectAll, but guarded on the adapter instead of the recycler view.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.setSelected(-1, null);
        }
    }

    /**
     * Empties the list and resets the index, so a later list does not start with a stale position
     * selected.
     */
    public void clearItems() {
        if (recyclerView != null) {
            adapter.setData(new ArrayList<>());
            adapter.setSelected(-1, null);
        }
    }

    public void deselectAll() {
        if (recyclerView != null) {
            adapter.setSelected(-1, null);
        }
    }

    public void setStickerBarListener(StickerBarListener l) {
        this.stickerListener = l;
    }

    /**
     * alreadySelected lets the receiver tell a repeat tap from a new choice, since the adapter
     * ignores a repeat selection.
     */
    public interface StickerBarListener {
        void onStickerSelected(StoreOnlineBean bean, int type, boolean alreadySelected, int index);
    }


}
