/*
 * Routes inflated layouts to their binding classes for six layouts. getDataBinder looks up the
 * layout id in INTERNAL_LAYOUT_IDS, checks that the root view's tag matches the expected
 * "layout/<name>_0" string, and constructs the matching Impl class. getLayoutId runs the reverse
 * lookup, from tag to layout id. collectDependencies adds the data binding library's base adapters
 * mapper as the one dependency, and convertBrIdToString answers for the single variable id.
 */
package com.jaltetix.photo.editor.generated.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaltetix.photo.editor.collage.maker.R;
import com.jaltetix.photo.editor.databinding.ActivityBillingBindingImpl;
import com.jaltetix.photo.editor.databinding.ActivityCreatePackBindingImpl;
import com.jaltetix.photo.editor.databinding.ActivityGifMakerBindingImpl;
import com.jaltetix.photo.editor.databinding.ActivityPackDetailBindingImpl;
import com.jaltetix.photo.editor.databinding.ActivityStickerFromGifBindingImpl;
import com.jaltetix.photo.editor.databinding.ActivityTrimVideoBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  // Maps layout resource ids to the internal index used by getDataBinder
  private static final SparseIntArray INTERNAL_LAYOUT_IDS = new SparseIntArray(6);
  static {
    // SparseIntArray.get returns 0 for an absent key, so the indices start at 1 and 0 means the
    // layout is not handled here.
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_billing, 1);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_create_pack, 2);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_gif_maker, 3);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_pack_detail, 4);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_sticker_from_gif, 5);
    INTERNAL_LAYOUT_IDS.put(R.layout.activity_trim_video, 6);
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.activity_gif_maker maps to 3, while any layout not listed maps to 0
    // and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws here instead of returning null, because the switch below needs the tag
      // to choose which binding to build.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The _0 tag must match exactly; any other tag on a known layout throws
          // IllegalArgumentException naming the layout and the tag received.
          if ("layout/activity_billing_0".equals(tag)) {
            return new ActivityBillingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_billing is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_create_pack_0".equals(tag)) {
            return new ActivityCreatePackBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_pack is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_gif_maker_0".equals(tag)) {
            return new ActivityGifMakerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_gif_maker is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_pack_detail_0".equals(tag)) {
            return new ActivityPackDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pack_detail is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_sticker_from_gif_0".equals(tag)) {
            return new ActivityStickerFromGifBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_sticker_from_gif is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_trim_video_0".equals(tag)) {
            return new ActivityTrimVideoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_trim_video is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not in INTERNAL_LAYOUT_IDS; every known id either returns a
    // binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for null; even with a tag, this overload
      // builds no binding and returns null for every layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a root tag such as "layout/activity_billing_0" to its layout id; 0 for any other tag.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same as an unknown tag, instead of reaching the switch, which would
    // throw NullPointerException on a null String.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/activity_billing_0": return R.layout.activity_billing;
      case "layout/activity_create_pack_0": return R.layout.activity_create_pack;
      case "layout/activity_gif_maker_0": return R.layout.activity_gif_maker;
      case "layout/activity_pack_detail_0": return R.layout.activity_pack_detail;
      case "layout/activity_sticker_from_gif_0": return R.layout.activity_sticker_from_gif;
      case "layout/activity_trim_video_0": return R.layout.activity_trim_video;
    }
    return 0;
  }

  /**
   * The layouts declare no variables, so BR id 0 ("_all") is the only one.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Any other id, for example 1, returns null.
    return localId == 0 ? "_all" : null;
  }
}
