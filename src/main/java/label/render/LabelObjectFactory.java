/*
 * Maps a content map to the LabelObject subclass named by its LWContentType and gives each created
 * object the provider this factory was built with. Frames receive the factory itself, so nested
 * children are built the same way and share that provider.
 */
package label.render;

import app.labelprinter.ResourceProvider;

import java.util.Map;

public class LabelObjectFactory {
	private ResourceProvider renderer;

	public LabelObjectFactory(ResourceProvider renderer) {
		super();
		this.renderer = renderer;
	}

	public LabelObject create(Map<String, Object> content, Map<String, Object> parameters) {
		// A missing or unknown type gives null, which is handled as Base and yields no object.
		LabelObject.ContentType contentType = EnumParser.parseEnum(LabelObject.ContentType.class, (String)content.get("LWContentType"));
		LabelObject label = null;
		switch (contentType == null ? LabelObject.ContentType.Base : contentType) {
			case Base:
				break;
			case Frame:
				label = new FrameObject(content, parameters, this);
				break;
			case String:
				label = new TextObject(content, parameters);
				break;
			case VerticalString:
				label = new VerticalText(content, parameters);
				break;
			case Image:
				label = new ImageObject(content, parameters);
				break;
			case QRCode:
				label = new QRCodeObject(content, parameters);
				break;
			case Barcode:
				label = new BarcodeObject(content, parameters);
				break;
			case DataMatrix:
				label = new DataMatrixObject(content, parameters);
				break;
			default:
				break;
		}
		// Without this, the object's renderText and renderBitmap would return null.
		if (label != null) {
			label.setRenderer(this.renderer);
		}
		return label;
	}
}
