'use strict';
/*
 * Mongo-style query semantics on Parse Server's PostgreSQL adapter.
 *
 * The app was written against the hosted Parse (MongoDB). Three things its queries rely on fail on
 * PostgreSQL (1 and 3 with "An internal server error occurred", code 1):
 *
 * 1. Equality on an Array column means "the array contains the value":
 *      SharePets.whereEqualTo("to", email)                (PetListFragment.checkForSharedPet)
 *      Pets.whereEqualTo("sharedTo", user.getObjectId())  (PetListFragment, inside ParseQuery.or)
 *    The adapter compiles {to: "x"} to `"to" = 'x'` ("invalid input syntax for type json").
 *    Rewritten to the equivalent {to: {$all: ["x"]}}, which it supports.
 *
 * 2. An empty $regex (VetTabFragment: VetProfile.whereMatches("cannonicalFullName", "")) matches
 *    every string value on MongoDB; the adapter rejects it ("doesn't support this query type").
 *    Rewritten to {$exists: true}.
 *
 * 3. A constraint on a column the class does not have yet (e.g. Pets.sharedTo before any share
 *    was accepted) simply does not match on MongoDB; PostgreSQL fails with
 *    `column "sharedTo" does not exist`. The constraint is resolved here instead: dropped when a
 *    missing value satisfies it ($ne, $nin, $exists: false, == null, ...), otherwise its clause
 *    matches nothing (an $or keeps its other branches).
 *
 * Implemented as beforeFind triggers (find, get, count) on the given classes; field types come
 * from Parse Server's own schema controller, i.e. the schema the adapter compiles the query with.
 */

const ALWAYS_FIELDS = ['objectId', 'createdAt', 'updatedAt', 'ACL'];
const NO_MATCH = () => ({ objectId: { $exists: false } });
// Operators that only modify another operator of the same constraint.
const MODIFIERS = ['$options', '$maxDistance', '$maxDistanceInRadians', '$maxDistanceInMiles',
  '$maxDistanceInKilometers'];

async function loadFields(config, className) {
  if (!config || !config.database || typeof config.database.loadSchema !== 'function') {
    return null;
  }
  try {
    const schemaController = await config.database.loadSchema();
    const schema = await schemaController.getOneSchema(className, false);
    return (schema && schema.fields) || null;
  } catch (e) {
    return null; // class does not exist yet: Parse Server answers such queries with no results
  }
}

function isScalar(value) {
  return typeof value === 'string' || typeof value === 'number' || typeof value === 'boolean';
}

function isOperatorObject(value) {
  return value !== null && typeof value === 'object' && !Array.isArray(value) &&
    Object.keys(value).length > 0 && Object.keys(value).every((k) => k.startsWith('$'));
}

// Does a row without this column satisfy the constraint (MongoDB semantics)?
function missingFieldSatisfies(value) {
  if (value === null) {
    return true;
  }
  if (!isOperatorObject(value)) {
    return false; // equality with a value
  }
  for (const op of Object.keys(value)) {
    const arg = value[op];
    if (MODIFIERS.includes(op)) {
      continue;
    }
    switch (op) {
      case '$exists':
        if (arg) return false;
        break;
      case '$ne':
        if (arg === null) return false;
        break;
      case '$eq':
        if (arg !== null) return false;
        break;
      case '$in':
        if (!Array.isArray(arg) || !arg.includes(null)) return false;
        break;
      case '$nin':
        if (Array.isArray(arg) && arg.includes(null)) return false;
        break;
      case '$notInQuery':
      case '$dontSelect':
        break;
      default:
        return false; // $gt, $lt, $all, $regex, $nearSphere, $within, $inQuery, $select, ...
    }
  }
  return true;
}

/*
 * Adapts one clause (an AND of its keys) in place. Returns 'none' if it can match nothing,
 * 'all' if it is left without constraints, 'some' otherwise.
 */
function adaptClause(fields, clause) {
  if (!clause || typeof clause !== 'object' || Array.isArray(clause)) {
    return 'some';
  }
  let unsatisfiable = false;
  for (const key of Object.keys(clause)) {
    const value = clause[key];
    if (key === '$or') {
      if (!Array.isArray(value)) continue;
      const kept = [];
      let anyAll = false;
      for (const sub of value) {
        const r = adaptClause(fields, sub);
        if (r === 'all') anyAll = true;
        if (r !== 'none') kept.push(sub);
      }
      if (anyAll) {
        delete clause[key]; // one branch matches everything
      } else if (kept.length === 0) {
        unsatisfiable = true;
      } else {
        clause[key] = kept;
      }
      continue;
    }
    if (key === '$and') {
      if (!Array.isArray(value)) continue;
      const kept = [];
      for (const sub of value) {
        const r = adaptClause(fields, sub);
        if (r === 'none') unsatisfiable = true;
        if (r === 'some') kept.push(sub);
      }
      if (kept.length === 0) delete clause[key];
      else clause[key] = kept;
      continue;
    }
    if (key === '$nor') {
      if (!Array.isArray(value)) continue;
      const kept = [];
      for (const sub of value) {
        const r = adaptClause(fields, sub);
        if (r === 'all') unsatisfiable = true; // NOT(true)
        if (r === 'some') kept.push(sub); // NOT(false) is true: drop
      }
      if (kept.length === 0) delete clause[key];
      else clause[key] = kept;
      continue;
    }
    if (key.startsWith('$') || key.indexOf('.') >= 0 || ALWAYS_FIELDS.includes(key)) {
      continue;
    }
    const field = fields[key];
    if (!field) {
      if (missingFieldSatisfies(value)) {
        delete clause[key];
      } else {
        unsatisfiable = true;
      }
      continue;
    }
    if (isOperatorObject(value) && value.$regex === '') {
      // An empty pattern matches every string on MongoDB; the adapter rejects it. Same as $exists.
      const constraint = Object.assign({}, value);
      delete constraint.$regex;
      delete constraint.$options;
      constraint.$exists = true;
      clause[key] = constraint;
      continue;
    }
    if (field.type === 'Array') {
      if (isScalar(value)) {
        clause[key] = { $all: [value] };
      } else if (isOperatorObject(value) && isScalar(value.$eq)) {
        const constraint = Object.assign({}, value);
        const element = constraint.$eq;
        delete constraint.$eq;
        constraint.$all = Array.isArray(constraint.$all) ? constraint.$all.concat([element]) : [element];
        clause[key] = constraint;
      }
    }
  }
  if (unsatisfiable) {
    for (const key of Object.keys(clause)) {
      delete clause[key];
    }
    Object.assign(clause, NO_MATCH());
    return 'none';
  }
  return Object.keys(clause).length === 0 ? 'all' : 'some';
}

/* Returns the query JSON adapted to the class fields (a copy), or null when nothing changes. */
function adaptQueryJSON(fields, json) {
  const copy = JSON.parse(JSON.stringify(json));
  const before = JSON.stringify(copy);
  if (copy.where && typeof copy.where === 'object') {
    adaptClause(fields, copy.where);
  }
  return JSON.stringify(copy) === before ? null : copy;
}

function register(classNames) {
  for (const className of classNames) {
    Parse.Cloud.beforeFind(className, async (request) => {
      const json = request.query.toJSON();
      if (!json.where || Object.keys(json.where).length === 0) {
        return request.query;
      }
      const fields = await loadFields(request.config, className);
      if (!fields) {
        return request.query;
      }
      const adapted = adaptQueryJSON(fields, json);
      return adapted ? Parse.Query.fromJSON(className, adapted) : request.query;
    });
  }
}

module.exports = { register, adaptQueryJSON };
