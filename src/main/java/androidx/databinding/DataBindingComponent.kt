package androidx.databinding

/**
 * The app has no binding adapters, so its component has no members.
 */
interface DataBindingComponent
