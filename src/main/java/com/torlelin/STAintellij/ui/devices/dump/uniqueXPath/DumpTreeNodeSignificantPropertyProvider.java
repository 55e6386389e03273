package com.torlelin.STAintellij.ui.devices.dump.uniqueXPath;

import com.torlelin.STAintellij.ui.devices.dump.properties.DumpElement;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNode;
import com.torlelin.cloud.v2.dump.DumpNode;
import com.torlelin.cloud.v2.dump.UniqueXpathUtils;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.util.uniquexpath2.SignificantPropertyProvider;
import com.torlelin.util.uniquexpath2.UXDeviceType;

import java.util.List;

/**
 * Each constant names the device type used for non-web elements.
 */
public enum DumpTreeNodeSignificantPropertyProvider implements SignificantPropertyProvider<DumpTreeNode> {
    ANDROID_OR_WEB {
        @Override
        protected UXDeviceType getSpecificDeviceType() {
            return UXDeviceType.ANDROID;
        }
    },
    IOS_OR_WEB {
        @Override
        protected UXDeviceType getSpecificDeviceType() {
            return UXDeviceType.IOS;
        }
    },
    UNKNOWN_OR_WEB {
        @Override
        protected UXDeviceType getSpecificDeviceType() {
            return UXDeviceType.UNKNOWN;
        }
    };

    public SignificantPropertyProvider<DumpTreeNode> skipText() {
        return skipText;
    }

    @Override
    public List<Property> getSignificantProperties(final DumpTreeNode element) {
        // The element's own dump type wins: a web element gets WEB properties under every
        // constant, so web content inside a native screen is treated as web.
        final UXDeviceType deviceType = isWeb(element.getDumpElement()) ? UXDeviceType.WEB : getSpecificDeviceType();
        // Editable elements get a provider that leaves out their text
        final SignificantPropertyProvider<DumpTreeNode> provider = UniqueXpathUtils.EDITABLE.contains(String.valueOf(element.getDumpElement().getAttribute("class"))) ? deviceType.skipTextProvider() : deviceType.provider();

        return provider.getSignificantProperties(element);
    }

    private static boolean isWeb(DumpElement element) {
        return element.getDumpElementType() == DumpNode.Type.WEB;
    }

    /**
     * Unlike getSignificantProperties, this always leaves text out, whether or not the class is
     * editable; only the web-or-device choice is still made per element.
     */
    private final SignificantPropertyProvider<DumpTreeNode> skipText =
            element -> {
                final UXDeviceType deviceType = isWeb(element.getDumpElement()) ? UXDeviceType.WEB : getSpecificDeviceType();
                return  deviceType.skipTextProvider().getSignificantProperties(element);
            };
    protected abstract UXDeviceType getSpecificDeviceType();

    /**
     * A null OS, or any OS other than ANDROID and IOS, falls through to UNKNOWN_OR_WEB.
     */
    public static DumpTreeNodeSignificantPropertyProvider byOs(final Device.OS deviceOs) {
        if (deviceOs == Device.OS.ANDROID) {
            return DumpTreeNodeSignificantPropertyProvider.ANDROID_OR_WEB;
        } else if (deviceOs == Device.OS.IOS) {
            return DumpTreeNodeSignificantPropertyProvider.IOS_OR_WEB;
        }
        return DumpTreeNodeSignificantPropertyProvider.UNKNOWN_OR_WEB;
    }
}
