/*
 * Specializes the details factory for editing. NOTES rows become InvalidSections, rows flagged
 * editable get an EditableDataExtensionSection, and header styles use EditableHeaderSection.
 * Everything else defers to the base factory.
 */
package com.selbero.azimov.factories;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.sections.EditableDataExtensionSection;
import com.selbero.azimov.pojo.sections.EditableHeaderSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.InvalidSection;

public class EditableDetailsSectionFactory extends DetailsSectionFactory {

    public EditableDetailsSectionFactory(final DataObject dataObject, final DetailsView detailsView,
                                         final DetailScreenComponent screenComponent) {
        super(dataObject, detailsView, screenComponent);
    }

    @Override
    protected DetailsSection createSectionForStyle(DetailsDisplay.EStyle style) {
        // Notes are suppressed only on this path. A notes row that carries extension content still
        // goes to createDataExtensionSection.
        if (DetailsDisplay.EStyle.NOTES.equals(style))
            return new InvalidSection();

        return super.createSectionForStyle(style);
    }

    @Override
    protected DetailsSection createDataExtensionSection() {
        // Any non-zero value in column 7 marks the row editable. For example, 1 gives an editable
        // section, while 0 uses the base logic. Editable rows skip the custom providers the base
        // method consults first.
        final boolean editable = cursor.getInt(7) != 0;
        if (editable)
            return new EditableDataExtensionSection(cursor, detailsView, dataObject);

        return super.createDataExtensionSection();
    }

    @Override
    protected HeaderSectionImpl createHeaderSection() {
        return new EditableHeaderSection(cursor, detailsView, dataObject);
    }
}
