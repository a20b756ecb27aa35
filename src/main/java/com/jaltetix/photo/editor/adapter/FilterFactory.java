/*
 * Maps each FilterType to a new instance of its matching filter class, built with the given
 * Context. NONE and any value without its own case get the base FilterRenderer. Every branch
 * assigns a new object, so the result is never null and is never shared between calls.
 */
package com.jaltetix.photo.editor.adapter;

import android.content.Context;

import com.jaltetix.photo.editor.render.FilterRenderer;
import com.jaltetix.photo.editor.render.beauty.BeautifyFilter;
import com.jaltetix.photo.editor.render.type.FilterType;
import com.jaltetix.photo.editor.render.effect.CoolFilter;
import com.jaltetix.photo.editor.render.effect.CrayonFilter;
import com.jaltetix.photo.editor.render.effect.FairyTaleFilter;
import com.jaltetix.photo.editor.render.effect.LomoFilter;
import com.jaltetix.photo.editor.render.filter.FilterBase;
import com.jaltetix.photo.editor.filter.BeachFilter;
import com.jaltetix.photo.editor.filter.CleanFilter;
import com.jaltetix.photo.editor.filter.CoralFilter;
import com.jaltetix.photo.editor.filter.CrispFilter;
import com.jaltetix.photo.editor.filter.FUOriginFilter;
import com.jaltetix.photo.editor.filter.FreshFilter;
import com.jaltetix.photo.editor.filter.GrassFilter;
import com.jaltetix.photo.editor.filter.LolitaFilter;
import com.jaltetix.photo.editor.filter.NatureFilter;
import com.jaltetix.photo.editor.filter.PinkFilter;
import com.jaltetix.photo.editor.filter.RosyFilter;
import com.jaltetix.photo.editor.filter.SunsetFilter;
import com.jaltetix.photo.editor.filter.SweetyFilter;
import com.jaltetix.photo.editor.filter.UrbanFilter;
import com.jaltetix.photo.editor.filter.VintageFilter;
import com.jaltetix.photo.editor.filter.VividFilter;

public class FilterFactory {

	public static FilterBase createFilter(FilterType t, Context c){
		FilterBase f = null;
		// Switching on a null type throws NullPointerException, so callers must pass a value.
		switch(t){
			case NONE:
				// NONE uses the render package's FilterRenderer, not the img package class that
				// FilterAdapter uses for thumbnails.
				f = new FilterRenderer(c);
				break;
			case BEAUTIFY_A:
				f = new BeautifyFilter(c);
				break;
			case NATURE:
				f = new NatureFilter(c);
				break;
			case CLEAN:
				f = new CleanFilter(c);
				break;
			case VIVID:
				f = new VividFilter(c);
				break;
			case FRESH:
				f = new FreshFilter(c);
				break;
			case SWEETY:
				f = new SweetyFilter(c);
				break;
			case ROSY:
				f = new RosyFilter(c);
				break;
			case LOLITA:
				f = new LolitaFilter(c);
				break;
			case SUNSET:
				f = new SunsetFilter(c);
				break;
			case GRASS:
				f = new GrassFilter(c);
				break;
			case CORAL:
				f = new CoralFilter(c);
				break;
			case PINK:
				f = new PinkFilter(c);
				break;
			case URBAN:
				f = new UrbanFilter(c);
				break;
			case CRISP:
				f = new CrispFilter(c);
				break;
			case BEACH:
				f = new BeachFilter(c);
				break;
			case VINTAGE:
				f = new VintageFilter(c);
				break;
			case FUORIGIN:
				f = new FUOriginFilter(c);
				break;
			case COOL:
				f = new CoolFilter(c);
				break;
			case CRAYON:
				f = new CrayonFilter(c);
				break;
			case FAIRY_TALE:
				f = new FairyTaleFilter(c);
				break;
			case LOMO:
				f = new LomoFilter(c);
				break;
			// Reached by enum values not listed above. Such a value gets the same renderer as
			// NONE, so a FilterType added without a case here renders like NONE.
			default:
				f = new FilterRenderer(c);
				break;
		}
		return f;
	}
}
