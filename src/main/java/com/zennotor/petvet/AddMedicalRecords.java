package com.zennotor.petvet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.zennotor.petvet.models.MedicalRecords;

import in.pridavex.Common;
import in.pridavex.ImageDeliveryUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Creates a medical record of the current pet (extra START_FOR "NEW_NOTE") or edits the current
 * record ("UPDATE_NOTE"), with an optional picture of the prescription.
 */
public class AddMedicalRecords extends AppCompatActivity {

    private static final int PICK_PRESCRIPTION = 41;

    EditText vet, purpose, diagnosis, additionalInfo;
    TextView dateOfVisit;
    ImageView prescription;
    MedicalRecords record;
    Date visitDate;
    ImageDeliveryUtils imageUtils;
    /**
     * JPEG bytes of a newly picked prescription; null keeps the current one.
     */
    byte[] image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_records);
        imageUtils = new ImageDeliveryUtils(this);
        vet = (EditText) findViewById(R.id.vetEt);
        purpose = (EditText) findViewById(R.id.purposeEt);
        diagnosis = (EditText) findViewById(R.id.diagnosisEt);
        additionalInfo = (EditText) findViewById(R.id.additionalInfoEt);
        dateOfVisit = (TextView) findViewById(R.id.dateOfVisitTv);
        prescription = (ImageView) findViewById(R.id.prescriptionIv);
        if ("UPDATE_NOTE".equals(getIntent().getStringExtra("START_FOR"))) {
            record = PetVetApplication.getCurrentMedicalRecord();
            vet.setText(record.getVet());
            purpose.setText(record.getPurpose());
            diagnosis.setText(record.getDiagnosis());
            additionalInfo.setText(record.getAdditionalInfo());
            setVisitDate(record.getDateOfVisit());
            Common.loadInBackground(record.getPrescription(), prescription);
        } else {
            record = new MedicalRecords();
        }
        dateOfVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AddMedicalRecords.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year, month, dayOfMonth);
                        setVisitDate(picked.getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });
        findViewById(R.id.addPrescriptionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(imageUtils.getPickImageChooserIntent(AddMedicalRecords.this), PICK_PRESCRIPTION);
            }
        });
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setVisitDate(Date date) {
        visitDate = date;
        if (date != null) {
            dateOfVisit.setText(Common.convertDateToString(date));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PRESCRIPTION && resultCode == RESULT_OK) {
            Bitmap bitmap = imageUtils.getBitmapFromUri(imageUtils.getPickImageResultUri(data));
            if (bitmap != null) {
                bitmap = Common.scaleDownImage(bitmap, 800f, true);
                prescription.setImageBitmap(bitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                image = out.toByteArray();
            }
        }
    }

    private void save() {
        if (vet.getText().toString().trim().isEmpty()) {
            vet.setError("Please enter the vet.");
            return;
        }
        if (purpose.getText().toString().trim().isEmpty()) {
            purpose.setError("Please enter the purpose of the visit.");
            return;
        }
        if (visitDate == null) {
            dateOfVisit.setError("Please choose the date of the visit.");
            return;
        }
        record.setVet(vet.getText().toString());
        record.setPurpose(purpose.getText().toString());
        record.setDiagnosis(diagnosis.getText().toString());
        record.setAdditionalInfo(additionalInfo.getText().toString());
        record.setDateOfVisit(visitDate);
        if (image == null) {
            saveRecord();
            return;
        }
        final ParseFile file = new ParseFile("prescription.jpg", image);
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Toast.makeText(AddMedicalRecords.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                record.setPrescription(file);
                saveRecord();
            }
        });
    }

    private void saveRecord() {
        // The record takes the pet's ACL, so access to it follows access to the pet.
        record.setPet(PetVetApplication.getCurrentPet());
        record.setACL(PetVetApplication.getCurrentPet().getACL());
        record.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Toast.makeText(AddMedicalRecords.this, e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    finish();
                }
            }
        });
    }
}
