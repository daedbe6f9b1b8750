package app.overlay

/** Told about the floating widget by whoever holds it as FloatingWidget.callback. */
interface OverlayCallback
