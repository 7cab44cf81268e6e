// Stand-in for Facebook's login check (Facebook is not in the project): the game server's auth
// adapter for authData.facebook. It accepts only an account of stubs/facebook-graph.json whose
// token matches.
const Parse = require('parse/node');
const graph = require('../facebook-graph.json');

module.exports = {
	validateAuthData(authData) {
		const account = graph.accounts.find(a => a.id === String(authData.id));
		if (!account || account.token !== authData.access_token) {
			throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.');
		}
	},
	validateAppId() {}
};
