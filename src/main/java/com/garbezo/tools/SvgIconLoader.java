/*
 * Parses the SVG sprite sheet once, when the shared instance is first requested, and maps UI names
 * to SvgData records, each looked up by id and given either the default theme colors or explicit
 * ones. getIcon builds a new SVGPath from the stored record on every call, so callers may scale or
 * place each node on its own. An id absent from the sheet is reported only when Cti.debug is set,
 * and an unknown name yields an empty SVGPath rather than null.
 */
package com.garbezo.tools;

import com.garbezo.builders.UIBuilder;
import com.garbezo.cti.Cti;

import java.util.HashMap;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;

/**
 * classe chargée de retourner les icônes en SVG.
 *
 */
public class SvgIconLoader {

    private static SvgIconLoader iconLoader;
    SvgParser parser;
    HashMap<String, SvgData> iconData;

    /**
     * Field initializers run before the constructor body, so these theme colors are already set
     * when the constructor's loadIcon calls use them.
     */
    Color fillColor = Color.web(UIBuilder.baseColor);
    Color strokeColor = Color.web(UIBuilder.baseColorLighter);

    public static SvgIconLoader getInstance() {
        if (iconLoader == null) {
            iconLoader = new SvgIconLoader();
        }
        return iconLoader;
    }

    public SvgIconLoader() {
        iconData = new HashMap<>();
        parser = new SvgParser();
        parser.loadRessource("/com/garbezo/res/SpriteSheet.svg");

        // Tab icons
        loadIcon("ic_home_24px", "tab_icon_accueil");
        loadIcon("ic_perm_contact_cal_24px", "tab_icon_annuaire");
        loadIcon("ic_description_24px", "tab_icon_journal");
        loadIcon("ic_public_24px", "tab_icon_web");
        loadIcon("tab_icon_parametres", "tab_icon_parametres");

        // action icons
        loadIcon("ic_phone_24px", "action_icon_call");
        loadIcon("ic_phone_forwarded_24px", "action_icon_forward");
        loadIcon("ic_call_end_24px", Color.RED, Color.RED, "action_icon_end_call");
        loadIcon("ic_phone_paused_24px", "action_icon_hold");
        loadIcon("ic_phone_forwarded_24px", "action_icon_forward");
        loadIcon("ic_mode_edit_24px", "action_icon_edit");
        loadIcon("ic_delete_24px", "action_icon_delete");
        loadIcon("ic_check_circle_24px", "action_icon_validate");
        loadIcon("ic_cancel_24px", "action_icon_cancel");
        loadIcon("ic_phone_missed_24px", Color.RED, Color.RED, "action_icon_renvoi");
        loadIcon("icon_renvoi_rep", "action_icon_renvoi_rep");
        loadIcon("action_icon_record", "action_icon_record");
        loadIcon("icon_appel_sortant", "action_icon_forward_call");
        loadIcon("action_icon_conference", "action_icon_conference");
        loadIcon("action_icon_intercept", "action_icon_intercept");

        //appels icons
        loadIcon("icon_appel_entrant", Color.GREEN, Color.GREEN, "icon_appel_entrant");
        loadIcon("icon_appel_sortant", Color.GREEN, Color.GREEN, "icon_appel_sortant");
        loadIcon("icon_appel_absence", Color.RED, Color.RED, "icon_appel_absence");
        loadIcon("icon_appel_non_repondu", Color.RED, Color.RED, "icon_appel_non_repondu");
        loadIcon("ic_info_24px", "icon_info");
        loadIcon("icon_poste_self", "icon_poste_self");

    }

    /**
     * Stores the parser's own SvgData and sets the default colors on it, so every name mapped to
     * the same id shares one record and one set of colors.
     */
    private void loadIcon(String id, String name) {
        SvgData data = parser.getIcon(id);
        if (data == null) {
            if (Cti.debug) {
                System.out.println("Could not load icon with id : " + id);
            }
        } else {
            iconData.put(name, data);
            data.setFillColor(fillColor);
            data.setStrokeColor(strokeColor);
        }
    }

    /**
     * Works on a copy, so explicit colors never reach names loaded with the defaults;
     * "icon_appel_sortant" thus serves as action_icon_forward_call in default colors and as
     * icon_appel_sortant in green.
     */
    private void loadIcon(String id, Color fillColor, Color strokeColor, String name) {
        SvgData base = parser.getIcon(id);
        if (base == null) {
            if (Cti.debug) {
                System.out.println("Could not load icon with id : " + id);
            }
        } else {
            SvgData data = new SvgData(base);
            data.setFillColor(fillColor);
            data.setStrokeColor(strokeColor);
            iconData.put(name, data);
        }
    }

    public SVGPath getIcon(String name) {
        SVGPath icon = new SVGPath();
        SvgData data = iconData.get(name);
        if (data == null) {
            if (Cti.debug) {
                System.out.println("Could not get Icon : " + name);
            }
            return icon;
        }
        icon.setContent(data.getPath());
        icon.setFill(data.getFillColor());
        icon.setStroke(data.getStrokeColor());
        return icon;
    }

    /**
     * JavaFX applies scaleX and scaleY around the node's center, so scaling does not move the
     * icon's midpoint.
     */
    public SVGPath getIcon(String name, double scaleX, double scaleY) {
        SVGPath icon = getIcon(name);
        icon.setScaleX(scaleX);
        icon.setScaleY(scaleY);
        return icon;
    }

    public Image getIcon() {
        return getIcon(32, 32);
    }

    /**
     * Loads a raster image from the classpath stretched to the given size without keeping its
     * ratio, with smooth filtering; getIcon() asks for 32 by 32.
     */
    public Image getIcon(int sizeX, int sizeY) {
        return new Image(getClass().getResourceAsStream("/com/garbezo/res/ed.png"), sizeX, sizeY, false, true);
    }

}
