package androidx.databinding;

/**
 * Normally written by the data-binding compiler, which this build does not run. No layout uses
 * binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
