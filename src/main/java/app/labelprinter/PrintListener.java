package app.labelprinter;

/**
 * Receiver of print events, as PrintController.setPrintListener takes it.
 */
public interface PrintListener {
}
