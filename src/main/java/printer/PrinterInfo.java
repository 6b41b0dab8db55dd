/*
 * Holds the text fields describing one discovered printer, each null until its setter is called.
 */
package printer;

public class PrinterInfo {

    /**
     * Filled from the discovery key "name"; removal in the search list matches printers by this
     * value alone.
     */
    private String name;
    /**
     * Filled from "host"; together with name and serial number it decides whether a found printer
     * is a duplicate.
     */
    private String host;
    private String port;
    private String domain;
    private String type;
    /**
     * Filled from the discovery key "usbmdl" and returned under that same extra name.
     */
    private String usbModel;
    private String product;
    /**
     * Filled from "Serial Number"; when empty, the list row shows host and type instead of serial
     * details.
     */
    private String serialNumber;
    /**
     * Filled from "Device Class" and shown in the row when a serial number exists but no device
     * status.
     */
    private String deviceClass;
    /**
     * Kept as text; the search list parses it as an integer status code and uses -1 when it is not
     * a number.
     */
    private String deviceStatus;

    public PrinterInfo() {
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getDomain() {
        return domain;
    }

    public String getHost() {
        return host;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }

    public String getProduct() {
        return product;
    }

    public String getType() {
        return type;
    }

    public String getUsbModel() {
        return usbModel;
    }

    public void setDeviceClass(String tempDeviceClass) {
        deviceClass = tempDeviceClass;
    }

    public void setDeviceStatus(String tempDeviceStatus) {
        deviceStatus = tempDeviceStatus;
    }

    public void setDomain(String tempDomain) {
        domain = tempDomain;
    }

    public void setHost(String tempHost) {
        host = tempHost;
    }

    public void setSerialNumber(String tempSerialNumber) {
        serialNumber = tempSerialNumber;
    }

    public void setName(String tempName) {
        name = tempName;
    }

    public void setPort(String tempPort) {
        port = tempPort;
    }

    public void setProduct(String tempProduct) {
        product = tempProduct;
    }

    public void setType(String tempType) {
        type = tempType;
    }

    public void setUsbModel(String tempUsbModel) {
        usbModel = tempUsbModel;
    }
}
