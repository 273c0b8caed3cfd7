// Cloud code of the backend stand-in, one file per area. Written from the app's callers: each
// function and trigger reads and writes the stored rows.
require('./users');
require('./requests');
require('./social');
require('./professionals');
require('./store');
require('./campaigns');
