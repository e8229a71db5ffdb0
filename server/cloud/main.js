'use strict';
/*
 * PetVet cloud functions (Parse Server cloud code).
 *
 * Called by the Android app through ParseCloud.callFunctionInBackground:
 *   - acceptPet             (adapters/SharedPetsNotificationAdapter)
 *   - getAvailableTimeSlots (fragments/BookVetWizzard)
 *
 * Classes touched (column names as the app writes them):
 *   SharePets    from (Pointer _User), to (Array of e-mail strings), pet (Pointer Pets),
 *                permission (Number 1 = read only, 2 = read and write),
 *                status (String "pending" | "accepted" | "declined")
 *   Pets         owner (Pointer _User), sharedTo (Array of user objectId strings), ACL
 *   TimeSlots    clinic (Pointer VetAddresses), vet (Pointer VetProfile),
 *                slotTime (String "HH:mm", 24 h), timeOfDay (String "Morning" | "Afternoon" | "Evening")
 *   Appointments timeSlot (Pointer TimeSlots), timeSlotId (String), dateOfAppointment (Date, the
 *                device's local midnight of the booked day), active (Boolean), clinicId, vetProfileId
 *   Review       rating (Number 1-5), vet (String, VetProfile objectId), reviewer (Pointer _User)
 *   VetProfile   rating (Number, the average of its reviews), totalReview (Number, their count)
 */

const READONLY = '1';
const READWRITE = '2';
const HALF_DAY_MS = 12 * 60 * 60 * 1000;

const CLINIC_CLASS = 'VetAddresses'; // @ParseClassName of models.VetAddress
const VET_PROFILE_CLASS = 'VetProfile';

function requireString(params, name) {
  const value = params[name];
  if (value === undefined || value === null || String(value).trim() === '') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `Missing parameter: ${name}`);
  }
  return String(value).trim();
}

/* ------------------------------------------------------------------------------------------------
 * acceptPet {petId, toUserId, accessType ("1" | "2"), sharePetId, status ("accepted" | "declined")}
 *
 * Sets SharePets.status. On "accepted" it also adds toUserId to Pets.sharedTo (addUnique) and gives
 * that user read access (and write access for accessType "2") in the pet's ACL. Runs with the
 * master key because the recipient cannot write the owner's pet. Returns the SharePets object.
 * ---------------------------------------------------------------------------------------------- */
Parse.Cloud.define('acceptPet', async (request) => {
  const params = request.params || {};
  const sharePetId = requireString(params, 'sharePetId');
  const status = requireString(params, 'status').toLowerCase();
  if (status !== 'accepted' && status !== 'declined') {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, `Invalid status: ${params.status}`);
  }
  if (!request.master && !request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
  }

  const sharePet = await new Parse.Query('SharePets')
    .get(sharePetId, { useMasterKey: true })
    .catch(() => {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `SharePets ${sharePetId} not found.`);
    });

  if (status === 'accepted') {
    const toUserId = requireString(params, 'toUserId');
    // A user can only accept a share for themselves.
    if (!request.master && request.user.id !== toUserId) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'toUserId must be the calling user.');
    }
    const sharedPetPointer = sharePet.get('pet');
    const petId = params.petId ? String(params.petId).trim() : sharedPetPointer && sharedPetPointer.id;
    if (!petId) {
      throw new Parse.Error(Parse.Error.INVALID_QUERY, 'Missing parameter: petId');
    }
    if (sharedPetPointer && sharedPetPointer.id !== petId) {
      throw new Parse.Error(Parse.Error.INVALID_VALUE, 'petId does not match the share request.');
    }
    let accessType = params.accessType;
    if (accessType === undefined || accessType === null || String(accessType).trim() === '') {
      accessType = sharePet.get('permission');
    }
    accessType = String(accessType).trim();
    if (accessType !== READONLY && accessType !== READWRITE) {
      throw new Parse.Error(Parse.Error.INVALID_VALUE, `Invalid accessType: ${params.accessType}`);
    }

    const pet = await new Parse.Query('Pets')
      .get(petId, { useMasterKey: true })
      .catch(() => {
        throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `Pets ${petId} not found.`);
      });

    // An object without an ACL is public; keep it so instead of locking it to the new user only.
    let acl = pet.getACL();
    if (!acl) {
      acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      acl.setPublicWriteAccess(true);
    }
    acl.setReadAccess(toUserId, true);
    if (accessType === READWRITE) {
      acl.setWriteAccess(toUserId, true);
    }
    pet.setACL(acl);
    pet.addUnique('sharedTo', toUserId);
    // The pet is saved first: if that fails the request stays pending and can be answered again.
    await pet.save(null, { useMasterKey: true });
  }

  sharePet.set('status', status);
  await sharePet.save(null, { useMasterKey: true });
  return sharePet;
});

/* ------------------------------------------------------------------------------------------------
 * getAvailableTimeSlots {clinicId, vetId, dateOfAppointment?}
 *
 * Returns [{slotTime: "HH:mm", slotId: <TimeSlots objectId>, timeOfDay: "Morning"|...}, ...]
 * (all values Strings) for the TimeSlots of that clinic (VetAddresses) and vet profile (VetProfile),
 * in time order, without the slots held by an active Appointments row on the same day.
 *
 * Same day: the app stores dateOfAppointment as the local midnight of the booked day, parsed from
 * the same "dd/MM/yyyy" text the request date is parsed from, so both are the same instant. An
 * appointment counts for the requested day when its dateOfAppointment lies in
 * [date - 12 h, date + 12 h): this matches that midnight even across a time-zone difference or a
 * DST change between devices, and never reaches the neighbouring days' midnights (23-25 h away).
 * Without a date no slot is excluded.
 * ---------------------------------------------------------------------------------------------- */

function parseMinutes(slotTime) {
  if (typeof slotTime !== 'string') {
    return null;
  }
  const m = slotTime.trim().match(/^(\d{1,2})[:.](\d{2})(?::\d{2})?\s*([AaPp][Mm])?$/);
  if (!m) {
    return null;
  }
  let hours = parseInt(m[1], 10);
  const minutes = parseInt(m[2], 10);
  if (m[3]) {
    const pm = m[3].toLowerCase() === 'pm';
    hours = (hours % 12) + (pm ? 12 : 0);
  }
  if (hours > 23 || minutes > 59) {
    return null;
  }
  return hours * 60 + minutes;
}

function formatMinutes(total) {
  const pad = (n) => (n < 10 ? '0' + n : '' + n);
  return pad(Math.floor(total / 60)) + ':' + pad(total % 60);
}

// Same boundaries as TimeSlotAdapter.getGreeting: before 11:00 Morning, before 15:00 Afternoon.
function timeOfDayFor(minutes) {
  if (minutes === null) {
    return '';
  }
  if (minutes < 11 * 60) {
    return 'Morning';
  }
  if (minutes < 15 * 60) {
    return 'Afternoon';
  }
  return 'Evening';
}

function toDate(value) {
  if (value === undefined || value === null || value === '') {
    return null;
  }
  let date;
  if (value instanceof Date) {
    date = value;
  } else if (typeof value === 'object' && value.__type === 'Date' && value.iso) {
    date = new Date(value.iso);
  } else if (typeof value === 'number') {
    date = new Date(value);
  } else if (typeof value === 'string') {
    date = /^\d+$/.test(value) ? new Date(Number(value)) : new Date(value);
  } else {
    date = new Date(NaN);
  }
  if (isNaN(date.getTime())) {
    throw new Parse.Error(Parse.Error.INVALID_VALUE, 'Invalid dateOfAppointment.');
  }
  return date;
}

Parse.Cloud.define('getAvailableTimeSlots', async (request) => {
  const params = request.params || {};
  const clinicId = requireString(params, 'clinicId');
  const vetId = requireString(params, 'vetId');
  const date = toDate(params.dateOfAppointment);

  const clinic = Parse.Object.extend(CLINIC_CLASS).createWithoutData(clinicId);
  const vet = Parse.Object.extend(VET_PROFILE_CLASS).createWithoutData(vetId);
  const slotQuery = new Parse.Query('TimeSlots');
  slotQuery.equalTo('clinic', clinic);
  slotQuery.equalTo('vet', vet);
  slotQuery.limit(1000);
  const slotRows = await slotQuery.find({ useMasterKey: true });
  if (slotRows.length === 0) {
    return [];
  }

  const taken = new Set();
  if (date) {
    const slotIds = new Set(slotRows.map((s) => s.id));
    const appointmentQuery = new Parse.Query('Appointments');
    appointmentQuery.equalTo('active', true);
    appointmentQuery.greaterThanOrEqualTo('dateOfAppointment', new Date(date.getTime() - HALF_DAY_MS));
    appointmentQuery.lessThan('dateOfAppointment', new Date(date.getTime() + HALF_DAY_MS));
    await appointmentQuery.each(
      (appointment) => {
        const pointer = appointment.get('timeSlot');
        const ids = [pointer && pointer.id, appointment.get('timeSlotId')];
        for (const id of ids) {
          if (id && slotIds.has(id)) {
            taken.add(id);
          }
        }
      },
      { useMasterKey: true }
    );
  }

  const slots = slotRows
    .filter((row) => !taken.has(row.id))
    .map((row) => {
      const raw = row.get('slotTime');
      const minutes = parseMinutes(raw);
      const storedTimeOfDay = row.get('timeOfDay');
      return {
        minutes,
        slotTime: minutes === null ? String(raw === undefined || raw === null ? '' : raw) : formatMinutes(minutes),
        slotId: row.id,
        timeOfDay:
          storedTimeOfDay !== undefined && storedTimeOfDay !== null && String(storedTimeOfDay) !== ''
            ? String(storedTimeOfDay)
            : timeOfDayFor(minutes),
      };
    });

  // Time order (unparseable times last, then by objectId for a stable result) ...
  slots.sort((a, b) => {
    const am = a.minutes === null ? Infinity : a.minutes;
    const bm = b.minutes === null ? Infinity : b.minutes;
    if (am !== bm) {
      return am < bm ? -1 : 1;
    }
    return a.slotId < b.slotId ? -1 : a.slotId > b.slotId ? 1 : 0;
  });
  // ... and each timeOfDay as one contiguous run (BookVetWizzard opens a section header wherever
  // the label changes), groups ordered by their earliest slot. With labels that follow the clock
  // this is plain time order.
  const groups = new Map();
  for (const slot of slots) {
    const key = slot.timeOfDay.toLowerCase();
    if (!groups.has(key)) {
      groups.set(key, []);
    }
    groups.get(key).push(slot);
  }
  const result = [];
  for (const group of groups.values()) {
    for (const slot of group) {
      result.push({ slotTime: slot.slotTime, slotId: slot.slotId, timeOfDay: slot.timeOfDay });
    }
  }
  return result;
});

/* ------------------------------------------------------------------------------------------------
 * Mongo-style query semantics the app relies on, on PostgreSQL (see postgresCompat.js).
 * ---------------------------------------------------------------------------------------------- */
require('./postgresCompat.js').register([
  'Appointments', 'Comments', 'Counter', 'FamilyVets', 'Height', 'MedicalRecords', 'Notes', 'Pets',
  'Posts', 'Review', 'SharePets', 'Species', 'TimeSlots', 'UserDetails', 'Vaccines',
  'VetAddresses', 'VetProfile', 'Weight',
]);

/* ------------------------------------------------------------------------------------------------
 * A new post starts with 0 views.
 *
 * "Most viewed" (PostsFragment) orders Posts by views, descending, and the app saves a post
 * without views (the first open increments it). MongoDB sorts that missing value below every
 * number; PostgreSQL puts NULL first in a descending order, so posts nobody opened led the list.
 * ---------------------------------------------------------------------------------------------- */
Parse.Cloud.beforeSave('Posts', (request) => {
  if (!request.original && request.object.get('views') === undefined) {
    request.object.set('views', 0);
  }
  keepToAuthor(request);
});

/* ------------------------------------------------------------------------------------------------
 * Posts, Comments and the post Counter are publicly writable, because every user bumps them:
 * opening a post adds a view, a reply counts a comment, a like adds to a comment and each new post
 * increments the Counter. Anyone but the author (no one, for the Counter) may change only those
 * counts, or keep the object open to all; only the author may delete, and a comment also the
 * author of its post, or anyone once that post is gone (deleting a post deletes its comments
 * after it).
 * ---------------------------------------------------------------------------------------------- */
const OPEN_KEYS = { Posts: ['views', 'totalComments', 'likes'], Comments: ['likes', 'likedBy'], Counter: ['value'] };

function byAuthor(request, object) {
  const author = object.get('author');
  return request.master || Boolean(author && request.user && author.id === request.user.id);
}

function keepToAuthor(request) {
  if (!request.original || byAuthor(request, request.original)) return;
  const acl = request.object.getACL();
  const closed = request.object.dirtyKeys().filter((key) => !OPEN_KEYS[request.object.className].includes(key)
    && JSON.stringify(request.object.get(key)) !== JSON.stringify(request.original.get(key))
    && !(key === 'ACL' && acl && acl.getPublicReadAccess() && acl.getPublicWriteAccess()));
  if (closed.length) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, `Only the author may change ${closed.join(', ')}.`);
  }
}

Parse.Cloud.beforeSave('Comments', keepToAuthor);
Parse.Cloud.beforeSave('Counter', keepToAuthor);
['Posts', 'Comments', 'Counter'].forEach((className) => {
  Parse.Cloud.beforeDelete(className, async (request) => {
    if (byAuthor(request, request.object)) return;
    const post = className === 'Comments' && request.object.get('post');
    if (post) {
      const found = await new Parse.Query('Posts').equalTo('objectId', post.id).first({ useMasterKey: true });
      if (!found || byAuthor(request, found)) return;
    }
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the author may delete this.');
  });
});

/* ------------------------------------------------------------------------------------------------
 * After a Review is saved, the reviewed VetProfile's rating is the average of its reviews' ratings
 * and totalReview their count (VetProfileActivityFragment saves the review; every vet screen shows
 * VetProfile.rating).
 * ---------------------------------------------------------------------------------------------- */
Parse.Cloud.afterSave('Review', async (request) => {
  const vetId = request.object.get('vet');
  const reviews = await new Parse.Query('Review').equalTo('vet', vetId).limit(10000).find({ useMasterKey: true });
  const total = reviews.reduce((sum, review) => sum + (review.get('rating') || 0), 0);
  const vet = Parse.Object.extend(VET_PROFILE_CLASS).createWithoutData(vetId);
  vet.set('rating', reviews.length ? total / reviews.length : 0);
  vet.set('totalReview', reviews.length);
  await vet.save(null, { useMasterKey: true });
});
