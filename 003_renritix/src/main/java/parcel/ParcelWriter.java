/*
 * Writes and reads a versioned parcel as a sequence of fields, each a size int, then a field id
 * int, then the field's data. Calling writeFieldHeader before each field back-fills the size of
 * the previous field. seekToField walks the headers forward from position until it finds the
 * wanted id. beginChild makes a nested view over the same Parcel that shares its caches.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import b.ParcelCache;

public final class ParcelWriter extends VersionedParcel {
    public final int endPos;
    public int lastFieldId;
    public final Parcel parcel;
    public int currentFieldId;
    public final int startPos;
    public final String indent;
    public int position;
    public final SparseIntArray fieldOffsets;

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ParcelCache(), new ParcelCache(), new ParcelCache());
    }

    public ParcelWriter(Parcel parcel, int dataPosition, int dataSize, String indent, ParcelCache readCache, ParcelCache writeCache, ParcelCache parcelCache) {
        super(readCache, writeCache, parcelCache);
        this.fieldOffsets = new SparseIntArray();
        this.lastFieldId = -1;
        this.currentFieldId = -1;
        this.parcel = parcel;
        this.startPos = dataPosition;
        this.endPos = dataSize;
        this.position = this.startPos;
        this.indent = indent;
    }

    @Override
    public final ParcelWriter beginChild() {
        Parcel parcel = this.parcel;
        int parcelPosition = parcel.dataPosition();
        // A child made before the parent has advanced keeps the parent's end; after that, the
        // parent's current position becomes the child's end.
        int end = this.position == this.startPos ? this.endPos : this.position;
        return new ParcelWriter(parcel, parcelPosition, end, this.indent + "  ", mReadCache, mWriteCache, mParcelCache);
    }

    @Override
    public final boolean seekToField(int fieldId) {
        while (this.position < this.endPos) {
            if (this.currentFieldId == fieldId) {
                return true;
            }
            // Scanning stops early once the current id, compared as decimal text, sorts after the
            // wanted one.
            if (String.valueOf(this.currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            int fieldSize = this.parcel.readInt();
            this.currentFieldId = this.parcel.readInt();
            // The stored size includes the header, so adding it lands on the next header: a header
            // at 100 whose field ends at 120 stores 20.
            this.position += fieldSize;
        }
        return this.currentFieldId == fieldId;
    }

    @Override
    public final void writeFieldHeader(int fieldId) {
        int i = 0;
        if (this.lastFieldId >= 0) {
            int lastFieldOffsetPos = this.fieldOffsets.get(this.lastFieldId);
            int parcelDataPos = this.parcel.dataPosition();
            this.parcel.setDataPosition(lastFieldOffsetPos);
            this.parcel.writeInt(parcelDataPos - lastFieldOffsetPos);
            this.parcel.setDataPosition(parcelDataPos);
        }
        this.fieldOffsets.put(fieldId, this.parcel.dataPosition());
        // Zero is a placeholder size that is overwritten when the next header is written.
        this.parcel.writeInt(i);
        this.parcel.writeInt(fieldId);
        this.lastFieldId = fieldId;
    }
}
