/*
 * A location tree node that keeps its own name, image and children instead of extending
 * NamedDataNode, and adds an address, a push-pin icon and coordinates. The name and the
 * coordinates have setters, so code can build or adjust a node after parsing. The cell shows the
 * address under the name when there is one, and filtering covers the name, address and city.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

/**
 * A map location, or a folder of locations when it has children. The primary location is where the
 * map opens.
 */
public class LocationDataNode extends DataNode<LocationDataNode> {
    private String name;
    private String image;
    private String pushPinIconUrl;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String additionalInfo;
    /**
     * Boxed, so a location without coordinates reads null and can be told apart from one at 0, 0.
     */
    private Double latitude;
    private Double longitude;
    private boolean primary;
    private List<LocationDataNode> children;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }

    public String getPushPinIconUrl() { return pushPinIconUrl; }

    public String getAddress() { return address; }

    public String getCity() { return city; }

    public String getState() { return state; }

    public String getZip() { return zip; }

    public String getAdditionalInfo() { return additionalInfo; }

    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public boolean isPrimary() { return primary; }

    @Override
    public List<LocationDataNode> getChildren() { return children; }

    /**
     * With no address the name is centered alone; otherwise the name becomes the header and the
     * address the body. For example, "Gym" with address "12 Oak St" shows on two lines, while
     * "Gym" without an address shows on one.
     */
    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        if (StringUtils.isNullOrEmpty(address)) {
            siaCell.setCenterText(name, 1);
        } else {
            siaCell.setBodyHeaderText(name, 1);
            siaCell.setBodyText(address);
        }

        siaCell.setLeftImage(image);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // The zip and state are not searched, only the name, address and city.
        return FilterHelper.filter(filter, name, address, city);
    }

    @Override
    public String getSortProperty() { return name; }
}
